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
import java.util.Arrays;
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
	public static final int ERR_NO_READER = 4;
	public static final int ERR_NO_TAG = 5;
	public static final int ERR_RANGE = 6;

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

	// The UHF reader, and the tags in its field, added by a test's or the example's own call. Each
	// tag holds its banks: 0 reserved, 1 EPC (2 CRC bytes, PC, EPC), 2 TID, 3 user.
	private record Tag(byte[][] banks, int rssi) {}
	private static final List<Tag> field = new ArrayList<>();
	private static boolean uhfConnected;
	// The next tag of the running inventory round, or -1 with no round.
	private static int round = -1;
	private static byte uhfPower, uhfRegion;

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
		field.clear();
		uhfConnected = false;
		round = -1;
		uhfPower = uhfRegion = 0;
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

	// pc is the 16-bit protocol control word; rssi is in tenths of dBm.
	public static void addTag(int pc, byte[] epc, int rssi) {
		byte[] epcBank = new byte[4 + epc.length];
		epcBank[2] = (byte)(pc >> 8);
		epcBank[3] = (byte)pc;
		System.arraycopy(epc, 0, epcBank, 4, epc.length);
		field.add(new Tag(new byte[][] {new byte[8], epcBank, new byte[12], new byte[64]}, rssi));
	}

	@Implementation
	protected static int HeUHFConnect() {
		uhfConnected = true;
		return 0;
	}

	@Implementation
	protected static int HeUHFDisconnect() {
		uhfConnected = false;
		round = -1;
		return 0;
	}

	// PC, EPC, the RSSI low byte then high byte, then the antenna.
	private static int inventory(Tag tag, byte[] uRData, byte[] uPcEpcLen) {
		int n = tag.banks[1].length - 2;
		System.arraycopy(tag.banks[1], 2, uRData, 0, n);
		uRData[n++] = (byte)tag.rssi;
		uRData[n++] = (byte)(tag.rssi >> 8);
		uRData[n++] = 1;
		uPcEpcLen[0] = (byte)n;
		return 0;
	}

	@Implementation
	protected static int HeUHFInventorySingle(byte[] uRData, byte[] uPcEpcLen, int uTimeout) {
		if (!uhfConnected) return ERR_NO_READER;
		if (field.isEmpty()) return ERR_NO_TAG;
		return inventory(field.get(0), uRData, uPcEpcLen);
	}

	@Implementation
	protected static int HeUHFInventoryStart() {
		if (!uhfConnected) return ERR_NO_READER;
		round = 0;
		return 0;
	}

	@Implementation
	protected static int HeUHFInventoryGet(byte[] uRData, byte[] uPcEpcLen) {
		if (!uhfConnected) return ERR_NO_READER;
		if (round < 0 || round >= field.size()) return ERR_NO_TAG;
		return inventory(field.get(round++), uRData, uPcEpcLen);
	}

	@Implementation
	protected static int HeUHFInventoryStop() {
		if (!uhfConnected) return ERR_NO_READER;
		round = -1;
		return 0;
	}

	private static int word(byte[] info, int at) {
		return (info[at] & 0xFF) << 8 | info[at + 1] & 0xFF;
	}

	// The request that UHFReader.ReadData and WriteData build: password (4), select bank, select
	// offset and length in bytes, select data (4), then bank, word offset and word count.
	private static int access(byte[] info, byte[] data, boolean write) {
		if (!uhfConnected) return ERR_NO_READER;
		int selBank = info[4] & 0xFF, selOffset = word(info, 5), selLen = word(info, 7);
		int bank = info[13] & 0xFF, offset = word(info, 14) * 2, count = word(info, 16) * 2;
		if (selLen > 4 || selBank > 3 || bank > 3) return ERR_RANGE;
		for (Tag tag : field) {
			byte[] sel = tag.banks[selBank];
			if (selOffset + selLen > sel.length
					|| !Arrays.equals(sel, selOffset, selOffset + selLen, info, 9, 9 + selLen)) continue;
			byte[] mem = tag.banks[bank];
			if (offset + count > mem.length || write && data.length < count) return ERR_RANGE;
			if (write) System.arraycopy(data, 0, mem, offset, count);
			else System.arraycopy(mem, offset, data, 0, count);
			return 0;
		}
		return ERR_NO_TAG;
	}

	@Implementation
	protected static int HeUHFReadData(byte[] uBlockInfo, byte[] uData) {
		return access(uBlockInfo, uData, false);
	}

	@Implementation
	protected static int HeUHFWriteData(byte[] uBlockInfo, byte[] uData) {
		return access(uBlockInfo, uData, true);
	}

	@Implementation
	protected static int HeUHFSetPower(byte uPower) {
		if (!uhfConnected) return ERR_NO_READER;
		uhfPower = uPower;
		return 0;
	}

	@Implementation
	protected static int HeUHFGetPower(byte[] uPower) {
		if (!uhfConnected) return ERR_NO_READER;
		uPower[0] = uhfPower;
		return 0;
	}

	@Implementation
	protected static int HeUHFSetRegion(byte uIndex) {
		if (!uhfConnected) return ERR_NO_READER;
		uhfRegion = uIndex;
		return 0;
	}

	@Implementation
	protected static int HeUHFGetRegion(byte[] uIndex) {
		if (!uhfConnected) return ERR_NO_READER;
		uIndex[0] = uhfRegion;
		return 0;
	}
}
