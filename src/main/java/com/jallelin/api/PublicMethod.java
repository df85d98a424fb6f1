/*
 * Converts between bytes and hex text, and between Android bitmaps and the printer's dot forms.
 * getPrintImg turns a bitmap into one 0/1 byte per pixel. getHexImg unpacks 1-bit packed rows into
 * that same per-pixel form, and HexToImg paints those dots as a black and white bitmap. A packed
 * image therefore comes back from getPrintImg(HexToImg(...)) as the dots it held.
 */
package com.jallelin.api;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Conversions shared by RskApi and UHFReader: hex strings, and images as the printer takes them.
 */
public class PublicMethod {

	// Bytes src[start] up to but not including src[end], two upper-case hex digits each.
	public static String bytesToHexString(byte[] src, int start, int end) {
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < end; i++) {
			// The mask stops sign extension: (byte)0xE2 is -30, and the mask turns it into 226,
			// printed as "E2" rather than "FFFFFFE2".
			sb.append(String.format("%02X", src[i] & 0xFF));
		}
		return sb.toString();
	}

	// Two hex digits, either case, per byte.
	public static byte[] hexStringToBytes(String hex) {
		// With an odd length the last digit is dropped, so "ABC" gives one byte.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			// A pair that is not hex makes parseInt throw NumberFormatException.
			data[i] = (byte)Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}

	// One byte per pixel, row after row: 1 where the pixel is opaque and darker than mid grey.
	public static byte[] getPrintImg(Bitmap pmap) {
		int nWidth = pmap.getWidth();
		int nHeight = pmap.getHeight();
		int[] pixels = new int[nWidth * nHeight];
		pmap.getPixels(pixels, 0, nWidth, 0, 0, nWidth, nHeight);
		byte[] data = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			// Color.DKGRAY (0x444444) averages 68 and becomes 1, while Color.LTGRAY (0xCCCCCC)
			// averages 204 and becomes 0; transparent black has alpha 0 and also becomes 0.
			int gray = (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
			data[i] = (byte)(Color.alpha(c) >= 128 && gray < 128 ? 1 : 0);
		}
		return data;
	}

	// One bit per pixel, nWidth/8 bytes a row, most significant bit leftmost, 1 black.
	public static Bitmap HexToImg(byte[] buffer, int nWidth, int nHeight) {
		byte[] dots = getHexImg(buffer, nWidth, nHeight);
		int[] pixels = new int[dots.length];
		for (int i = 0; i < dots.length; i++) {
			pixels[i] = dots[i] == 1 ? Color.BLACK : Color.WHITE;
		}
		return Bitmap.createBitmap(pixels, nWidth, nHeight, Bitmap.Config.ARGB_8888);
	}

	// The packed bits as one byte per pixel, the rows of getPrintImg.
	public static byte[] getHexImg(byte[] buffer, int nWidth, int nHeight) {
		byte[] data = new byte[nWidth * nHeight];
		for (int i = 0; i < data.length; i++) {
			// Dot i comes from byte i/8, counting from its top bit: dot 15 is bit 0 of byte 1.
			// Bits run on across rows, so a row takes nWidth/8 whole bytes only when nWidth is a
			// multiple of 8. A buffer shorter than nWidth*nHeight/8 bytes throws
			// ArrayIndexOutOfBoundsException.
			data[i] = (byte)((buffer[i / 8] >> (7 - i % 8)) & 1);
		}
		return data;
	}
}
