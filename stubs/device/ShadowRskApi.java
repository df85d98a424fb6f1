/*
 * Stand-in for the device's native library libRskApi and the device behind it (a handheld
 * terminal's printer, barcode scanner and UHF RFID reader), which can't be had here. A Robolectric
 * shadow of com.jallelin.api.RskApi: it answers only the natives that the library's own Java code
 * calls, doing the device's plain work in memory. Every other native answers Robolectric's
 * default 0.
 */
package device;

import com.jallelin.api.RskApi;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(RskApi.class)
public class ShadowRskApi {

	// What the printer received, in order, and through which native.
	public record Job(String call, byte[] data) {}

	public static final int ERR_PAPER_OUT = 2;
	public static final int ERR_BITMAP = 3;

	public static final List<Job> printed = new ArrayList<>();
	// Set only by a test's or the example's own call.
	public static boolean paperOut;
	// The image announced by PrintSetBitmapWH, and the dots received for it so far.
	public static int bitmapWidth, bitmapHeight;
	public static ByteArrayOutputStream bitmap;

	// Codes at the scanner, as it would read them off labels; queued by a test's or the example's
	// own call. The scanner natives run on Scanner's worker thread too, hence synchronized.
	private static final ArrayDeque<byte[]> codes = new ArrayDeque<>();
	public static int scannerPort;
	public static boolean scannerPower, scanning;

	@Implementation
	protected static void __staticInitializer__() {
		// Takes the place of System.loadLibrary("RskApi").
	}

	@Resetter
	public static void reset() {
		printed.clear();
		paperOut = false;
		bitmapWidth = bitmapHeight = 0;
		bitmap = null;
		synchronized (ShadowRskApi.class) {
			codes.clear();
			scannerPort = 0;
			scannerPower = scanning = false;
		}
	}

	private static int print(String call, byte[] data, int len) {
		if (paperOut) return ERR_PAPER_OUT;
		byte[] copy = new byte[len];
		System.arraycopy(data, 0, copy, 0, len);
		printed.add(new Job(call, copy));
		return 0;
	}

	@Implementation
	protected static int PrintChars(byte[] data, int len) {
		return print("PrintChars", data, len);
	}

	@Implementation
	protected static int PrintQR(byte[] headbuf, int mlen) {
		return print("PrintQR", headbuf, mlen);
	}

	@Implementation
	protected static int PrintSetBitmapWH(int width, int height) {
		if (paperOut) return ERR_PAPER_OUT;
		bitmapWidth = width;
		bitmapHeight = height;
		bitmap = new ByteArrayOutputStream();
		return 0;
	}

	@Implementation
	protected static int PrintSetBitmap(byte[] buf, int len) {
		if (bitmap == null || bitmap.size() + len > bitmapWidth * bitmapHeight) return ERR_BITMAP;
		int nResult = print("PrintSetBitmap", buf, len);
		if (nResult == 0) bitmap.write(buf, 0, len);
		return nResult;
	}

	public static synchronized void queueCode(byte[] code) {
		codes.add(code);
	}

	@Implementation
	protected static synchronized int ScannerSetPort(int port) {
		scannerPort = port;
		return 0;
	}

	@Implementation
	protected static synchronized int ScannerOpenPower() {
		scannerPower = true;
		return 0;
	}

	@Implementation
	protected static synchronized int ScannerClosePower() {
		scannerPower = false;
		return 0;
	}

	@Implementation
	protected static synchronized int ScannerStart() {
		scanning = true;
		return 0;
	}

	@Implementation
	protected static synchronized int ScannerStop() {
		scanning = false;
		return 0;
	}

	@Implementation
	protected static synchronized int ScannerRead(byte[] data, int len) {
		if (!scannerPower || !scanning || codes.isEmpty()) return 0;
		byte[] code = codes.poll();
		int n = Math.min(len, code.length);
		System.arraycopy(code, 0, data, 0, n);
		return n;
	}
}
