/*
 * The library's example: what a caller on the device does, with the device stand-in in stubs/
 * playing the terminal. Run it with: mvn -B -q test -Dtest=Example
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallelin.api.Printer;
import com.jallelin.api.PublicMethod;
import com.jallelin.api.Scanner;
import com.jallelin.api.UHFEpc;
import com.jallelin.api.UHFReader;

import device.ShadowRskApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		// Print a line of text and a QR code in one go.
		byte[] text = "Hello\n".getBytes("GBK");
		byte[] qr = "https://example.com".getBytes("GBK");
		// Printer queues these pieces, and StartPrint sends them as one buffer through the
		// PrintChars native, with the QR data after a 1D 6B 04 header and a two-byte length (see
		// PrinterTest).
		Printer.PrintChars(text, text.length);
		Printer.PrintQR(qr, qr.length);
		Printer.StartPrint();
		// ShadowRskApi.printed holds a copy of every buffer handed to a print native, in call
		// order.
		for (ShadowRskApi.Job job : ShadowRskApi.printed) {
			System.out.println("printed through " + job.call() + ": "
					+ PublicMethod.bytesToHexString(job.data(), 0, job.data().length));
		}

		// Scan the code at the scanner.
		ShadowRskApi.queueCode("6901234567892".getBytes("UTF-8"));
		// A one-element array, because the listener lambda can't assign to a local variable.
		String[] scanned = new String[1];
		Scanner scanner = Scanner.getInstance();
		scanner.SetOnScanResultListener(result -> scanned[0] = result);
		scanner.Open();
		scanner.Start();
		// Results reach the listener through the main looper, so idling it is what delivers them;
		// the loop gives up after about a second.
		for (int i = 0; i < 100 && scanned[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		scanner.Close();
		System.out.println("scanned: " + scanned[0]);

		// Find the tag in the reader's field.
		ShadowRskApi.addTag(0x3000, new byte[] {(byte)0xE2, 0x00, 0x68, 0x11, 0x22, 0x33}, -600);
		// The tag was added to ShadowRskApi.addTag with rssi -600, in tenths of dBm, so epc.rssi
		// reads "-60" below.
		UHFReader.Connect();
		UHFEpc epc = new UHFEpc();
		UHFReader.InventorySingle(epc, 100);
		// This prints pc 3000 and epc E20068112233, the PC word and EPC bytes as upper-case hex.
		System.out.println("tag: pc " + epc.pc + ", epc " + epc.epc + ", rssi " + epc.rssi);
		UHFReader.Disconnect();
	}
}
