/*
 * Checks what RskApi and Printer hand to the printer natives, as recorded in ShadowRskApi.printed.
 * The Printer calls only queue data, and StartPrint sends the whole queue as one PrintChars
 * buffer. PrintBitmap sends one ESC K row per image row. PrintBitmapExt announces the size and
 * then uploads the dots in chunks. The hex bitmap calls unpack 1-bit images and refuse sizes the
 * buffer or the printer can't hold. Robolectric resets ShadowRskApi between tests, so each test
 * starts with nothing recorded.
 */
package com.jallelin.api;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import device.ShadowRskApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

	private static byte[] bytes(int... values) {
		byte[] data = new byte[values.length];
		for (int i = 0; i < values.length; i++) data[i] = (byte)values[i];
		return data;
	}

	/**
	 * Fails unless job number index went through the named native, then returns its data.
	 */
	private static byte[] sent(int index, String call) {
		assertEquals(call, ShadowRskApi.printed.get(index).call());
		return ShadowRskApi.printed.get(index).data();
	}

	// 300 x 2: black, white and transparent black dots at known places.
	private static Bitmap image() {
		Bitmap pmap = Bitmap.createBitmap(300, 2, Bitmap.Config.ARGB_8888);
		pmap.eraseColor(Color.WHITE);
		pmap.setPixel(0, 0, Color.BLACK);
		pmap.setPixel(1, 0, Color.TRANSPARENT);
		pmap.setPixel(299, 1, Color.DKGRAY);
		pmap.setPixel(298, 1, Color.LTGRAY);
		return pmap;
	}

	/**
	 * Only pixel (0,0) and the dark grey pixel (299,1), dot 599, are dark and opaque; the
	 * transparent and light grey pixels both count as 0.
	 */
	private static byte[] imageDots() {
		byte[] dots = new byte[600];
		dots[0] = 1;
		dots[599] = 1;
		return dots;
	}

	@Test
	public void printerQueueSendsOneBufferInOrder() {
		byte[] qr = new byte[300];
		qr[299] = 7;
		// A length of 2 sends only "AB", and the later length of 0 adds nothing.
		Printer.PrintChars(bytes('A', 'B', 'C'), 2);
		Printer.PrintQR(qr, 300);
		Printer.PrintChars(bytes('Z'), 0);
		Printer.PrintChars(bytes('\n'), 1);
		assertEquals(0, Printer.StartPrint());

		// 2 text bytes, a 5-byte QR header ending in 0x01 0x2C (300, high byte first), 300 QR
		// bytes and a newline, 308 in all; the QR's last byte lands at 7 + 299 = 306.
		byte[] expected = new byte[2 + 5 + 300 + 1];
		System.arraycopy(bytes('A', 'B', 0x1D, 0x6B, 0x04, 0x01, 0x2C), 0, expected, 0, 7);
		expected[306] = 7;
		expected[307] = '\n';
		assertArrayEquals(expected, sent(0, "PrintChars"));

		// A second StartPrint sends an empty buffer, so the first one emptied the queue.
		assertEquals(0, Printer.StartPrint());
		assertEquals(0, sent(1, "PrintChars").length);
	}

	@Test
	public void stringsReachThePrinterAsGbk() throws Exception {
		assertEquals(0, RskApi.PrintChars("中文 ok"));
		assertEquals(0, RskApi.PrintQR("http://x"));
		assertEquals(0, RskApi.PrintChars((String)null));
		assertEquals(0, RskApi.PrintChars(""));
		assertEquals(0, RskApi.PrintQR((String)null));
		assertEquals(0, RskApi.PrintQR(""));
		// Null and empty strings return 0 without reaching a native, so only the two real strings
		// are recorded.
		assertEquals(2, ShadowRskApi.printed.size());
		assertArrayEquals("中文 ok".getBytes("GBK"), sent(0, "PrintChars"));
		assertArrayEquals("http://x".getBytes("GBK"), sent(1, "PrintQR"));
	}

	@Test
	public void printBitmapSendsEscKRows() {
		assertEquals(0, RskApi.PrintBitmap(image()));
		byte[] dots = imageDots();
		for (int row = 0; row < 2; row++) {
			byte[] expected = new byte[304];
			// Each row starts with ESC K and the width 300 low byte first (0x2C 0x01), followed by
			// that row's 300 dots.
			System.arraycopy(bytes(0x1B, 0x4B, 0x2C, 0x01), 0, expected, 0, 4);
			System.arraycopy(dots, row * 300, expected, 4, 300);
			assertArrayEquals(expected, sent(row, "PrintChars"));
		}
		assertEquals(2, ShadowRskApi.printed.size());

		// A 385-dot-wide bitmap returns 1 and sends nothing.
		assertEquals(1, RskApi.PrintBitmap(Bitmap.createBitmap(385, 1, Bitmap.Config.ARGB_8888)));
		assertEquals(2, ShadowRskApi.printed.size());
	}

	@Test
	public void printBitmapExtUploadsSizeThenChunks() {
		assertEquals(0, RskApi.PrintBitmapExt(image()));
		assertEquals(300, ShadowRskApi.bitmapWidth);
		assertEquals(2, ShadowRskApi.bitmapHeight);
		assertEquals(3, ShadowRskApi.printed.size());
		// 600 dots go up as 256 + 256 + 88.
		assertEquals(256, sent(0, "PrintSetBitmap").length);
		assertEquals(256, sent(1, "PrintSetBitmap").length);
		assertEquals(88, sent(2, "PrintSetBitmap").length);
		assertArrayEquals(imageDots(), ShadowRskApi.bitmap.toByteArray());

		// A height of 251 is refused with 1. After that, the paper-out error from the native comes
		// back unchanged, and neither call adds a job.
		assertEquals(1, RskApi.PrintBitmapExt(Bitmap.createBitmap(384, 251, Bitmap.Config.ARGB_8888)));
		ShadowRskApi.paperOut = true;
		assertEquals(ShadowRskApi.ERR_PAPER_OUT, RskApi.PrintBitmapExt(image()));
		assertEquals(3, ShadowRskApi.printed.size());
	}

	@Test
	public void hexBitmapUnpacksBits() {
		byte[] hex = bytes(0x80, 0x01, 0xFF, 0x00);
		Bitmap pmap = RskApi.GetHexBitmap(hex, 16, 2);
		for (int i = 0; i < 32; i++) {
			boolean black = i == 0 || i == 15 || (i >= 16 && i < 24);
			assertEquals("dot " + i, black ? Color.BLACK : Color.WHITE, pmap.getPixel(i % 16, i / 16));
		}
		// A width of 12 is not a multiple of 8, and 16 x 3 needs 6 bytes where only 4 are given,
		// so both give null.
		assertNull(RskApi.GetHexBitmap(hex, 12, 2));
		assertNull(RskApi.GetHexBitmap(hex, 16, 3));

		assertEquals(0, RskApi.PrintHexBitmap(hex, 16, 2));
		assertArrayEquals(PublicMethod.getPrintImg(pmap), ShadowRskApi.bitmap.toByteArray());
		assertEquals(1, RskApi.PrintHexBitmap(hex, 16, 3));
		// These buffers are large enough, so the refusals come from the 304 width and the 301
		// height.
		assertEquals(1, RskApi.PrintHexBitmap(new byte[40 * 301], 304, 1));
		assertEquals(1, RskApi.PrintHexBitmap(new byte[40 * 301], 8, 301));
		assertEquals(1, ShadowRskApi.printed.size());
	}
}
