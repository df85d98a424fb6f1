package com.jallelin.api;

import android.graphics.Bitmap;

import java.io.UnsupportedEncodingException;

/**
 * JNI bindings to the native RskApi library. Every method is static, and most return an int status
 * where ERR_SUCCESS (0) means success. Callers own the output arrays and must size them before the
 * call.
 */
public class RskApi
{
	// 0: Success
	public static final int ERR_SUCCESS = 0;
	// Fingerprint size
	public static final int FINGER_BMPSIZE = 93238;

	static {
		// Runs once, on first use of the class. If the library cannot be loaded, the class is
		// unusable and every later call fails.
		System.loadLibrary("RskApi");
	}

	public static native int GetDevice();
	public static native int DeviceSwitch(int iMode);

	public static native int HeUHFConnect();
	public static native int HeUHFDisconnect();
	public static native int HeUHFInventorySingle(byte[] uRData, byte[] uPcEpcLen, int uTimeout);
	public static native int HeUHFInventoryStart();
	public static native int HeUHFInventoryGet(byte[] uRData, byte[] uPcEpcLen);
	public static native int HeUHFInventoryStop();
	public static native int HeUHFReadData(byte[] uBlockInfo, byte[] uData);
	public static native int HeUHFWriteData(byte[] uBlockInfo, byte[] uData);
	public static native int HeUHFSetPower(byte uPower);
	public static native int HeUHFGetPower(byte[] uPower);
	public static native int HeUHFSetRegion(byte uIndex);
	public static native int HeUHFGetRegion(byte[] uIndex);
	public static native int HeUHFSetHopFrequency(int[] uFreq, byte length);
	public static native int HeUHFGetHopFrequency(int[] uFreq, byte[] length);


	// Fingerprint
	public static native int FingerOpenPower();
	public static native int FingerClosePower();

	public static native int ZGOpenPower();
	public static native int ZGClosePower();
	public static native int ZGGetVersion(byte[] uVersion, int[] uLength);
	public static native int ZGBeep(byte uTime);
	public static native int ZGSetTimeOut(int uTime);
	public static native int ZGCommanGet(int uCommand);

	// Description: Detect whether or not there is a card
	// Input parameters: idx  card number (0, 1, 2)
	public static native int IccDetect(int idx);
	// Description: Open Card
	// Input parameters: idx  card number (1: the slot card, 2, SAM1, SAM2, 3: SAM3)
	// Output parameters: the data returned Atr
	public static native int IccReset(int idx, byte[] data, int[] len);
	// Description: Close card
	// Input parameters: idx  card number (1: the slot card, 2, SAM1, SAM2, 3: SAM3)
	public static native int IccClose(int idx);
	// Description: Instruction
	// Input parameters:
	//    idx: card number
	//    data: command data
	//    len: length of the command data
	// Output parameters:
	//    resp: response data
	//    rlen: length of the response data
	public static native int IccCommand(int idx, byte[] data, int len, byte[] resp, int[] rlen);

	// Description: Enable the card reader; must be called before a PICC card can be detected
	public static native int PiccOpen();
	// Description: Close the card reader
	public static native int PiccClose();
	// Description: Detect whether or not there is a PICC card
	// Input parameters:
	//     mode     0x00 IDLE mode, the request is only valid for PICCs in the idle state
	//          0x01 ALL mode, the request is valid for all PICCs (including dormant state)
	public static native int PiccCheck(byte mode, byte[] BakTime, byte[] RemoveInterval, int[] CardMode);
	// Description: Reset the card; to be called before performing an APDU command
	public static native int PiccReset();
	// Description: Send an APDU instruction to the card and return its data
	// Input parameters:
	//    cmd: APDU command data
	//    len: command length
	// Output parameters:
	//    data: APDU response data
	//    rlen: response length
	public static native int PiccCommand(byte[] cmd, int len, byte[] data, int[] rlen);
	// Description: Check whether the contactless card has been removed
	public static native int PiccRemove();
	// Description: Put the card into the halt state
	public static native int PiccHalt();
	// Description: M1 card verification password
	// Input parameters:
	//    mode: 0x60 - Key mode authentication A
	//          0x61 - Key mode authentication B
	//    block: block to verify
	//    key: six-byte key
	//    serial: card serial number
	//    len: serial number length
	public static native int PiccM1Authority(byte mode, byte block, byte[] key, byte[] serial, int len);
	// Description: M1 card reading block
	// Input parameters:
	//    block: block to read
	// Output parameters:
	//    data: read data
	//    plen: length of the read data
	public static native int PiccM1ReadBlock(byte block, byte[] data, int[] plen);
	// Description: M1 card writing block
	// Input parameters:
	//    block: block to write
	//    data: data to write
	//    len: length of the data to write
	public static native int PiccM1WriteBlock(byte block, byte[] data, int len);
	// Description: M1 complete incremental/decrement/backup operation
	// Input parameters:
	//    block: where to operate the block
	//    operate: Type of Operation
	//      |0xC0 Initialize Value
	//      |0xC1 increase the value of the block
	//      |0xC2 reduce the value of block
	//      |0xB0 to copy from this block to the target block
	//    data  Source Data
	//      |operate = 0xC0, that Hex packets
	//      |operate = 0xC1 / 0xC2, that value
	//      |operate = 0xB0, this is meaningless
	//    targetBlock: Target block
	public static native int PiccM1Operate(byte block, byte operate, byte[] data, byte targetBlock);

	// Description: Begin print operations
	public static native int PrintOpen();
	// Description: Shut down the printer
	public static native int PrintClose();
	// Description: Initialize the printer
	public static native int PrintInit();
	// Description: Print characters
	public static native int PrintChars(byte[] data, int len);
	/**
	 * A null or empty string returns 0 without touching the printer.
	 */
	public static int PrintChars(String data) {
		if (data != null && !data.equals("")) {
			byte[] senddata;
			try {
				// The length passed on is the byte count, not the char count. A two-character
				// Chinese string is 4 GBK bytes. If GBK is unavailable, the platform default
				// charset is used.
				senddata = data.getBytes("gbk");
			}
			catch (UnsupportedEncodingException e) {
				senddata = data.getBytes();
			}

			return PrintChars(senddata, senddata.length);
		}
		else {
			return ERR_SUCCESS;
		}
	}
	// Description: Print a QRCODE code; the size can be adjusted with PrintQRWidth
	public static native int PrintQR(byte[] headbuf, int mlen);
	/**
	 * Same rules as PrintChars(String): null or empty returns 0, the text is GBK-encoded with a
	 * default-charset fallback, and the length is in bytes.
	 */
	public static int PrintQR(String str) {
		if (str != null && !str.equals("")) {
			byte[] senddata;
			try {
				senddata = str.getBytes("gbk");
			}
			catch (UnsupportedEncodingException e) {
				senddata = str.getBytes();
			}
			return PrintQR(senddata, senddata.length);
		}
		else {
			return ERR_SUCCESS;
		}
	}
	// Description: Set QRCODE size
	public static native int PrintQRWidth(int width);
	// Description: Print the grid
	public static native int PrintLine();
	// Description: Feed several lines of paper
	public static native int PrintLines(byte n);
	// Description: Feed the paper by the specified number of dots
	public static native int PrintDotLines(byte dotline);
	// Description: Move the paper back several lines
	public static native int PrintBackLines(byte dotline);
	// Description: Set the number of printed lines
	public static native int PrintSetDotLine(byte dotsnum);
	// Description: Set The Right Border
	// Input parameters:
	//    margin: Right Border
	public static native int PrintSetMarginRight(byte margin);
	// Description: Set the left border
	// Input parameters:
	//    margin: Left Border
	public static native int PrintSetMarginLeft(byte margin);
	// Description: Set the layout
	// Input parameters:
	//    layout: 0 left-justified
	//            1 center alignment
	//            2 right-justified
	public static native int PrintSetLayout(byte layout);
	// Description: Set the gray printer
	// Input parameters:
	//    gray:  Gray value
	public static native int PrintSetGray(byte gray);
	// Description: Set fonts
	// Input parameters:
	//    mode, fontnum: font size and height/width mode
	public static native int PrintSetCharMode(byte mode, byte fontnum);
	// Description: Set the font color
	// Input parameters:
	//    color:  The color printed
	//         0: Black
	//         1 - red characters
	public static native int PrintSetColor(byte color);
	// Description: Printable Images
	// Input parameters:
	//    buf: Picture data
	//    len: Image data length
	public static native int PrintDotImage(byte[] buf, int len);
	public static native int PrintBarcode(byte[] data, byte type);
	public static native int PrintSetBarcode(byte type);
	public static native int PrintSetSpeed(byte type);
	public static native int PrintSetBitmapWH(int width, int height);
	public static native int PrintSetBitmap(byte[] buf, int len);

	public static native int PrintBlackOpen(byte key);
	public static native int PrintBlackWidth(byte key);
	public static native int PrintBlackSerch(byte type);

	/**
	 * Streams the image one row at a time. Each row is a raw ESC K command sent through
	 * PrintChars, and the per-row status is not returned.
	 */
	public static int PrintBitmap(Bitmap pmap)
	{
		int nWidth = pmap.getWidth();
		// Rows wider than 384 dots are rejected with 1 before anything is sent.
		if (nWidth > 384) {
			return 1;
		}
		byte[] bmpArr = PublicMethod.getPrintImg(pmap);

		byte[] param = new byte[nWidth+4];

		int nIdx = 0;
		// ESC K header followed by the line width
		param[nIdx++] = 0x1b;
		param[nIdx++] = 0x4b;
		// The width goes out little-endian. For example, 384 is sent as 0x80 then 0x01.
		param[nIdx++] = (byte)(nWidth%256);
		param[nIdx++] = (byte)(nWidth/256);

		// Each step copies exactly nWidth bytes, so bmpArr.length must be a multiple of nWidth.
		// Otherwise the last copy throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < bmpArr.length; i +=nWidth)
		{
			System.arraycopy(bmpArr, i, param, nIdx, nWidth);
			PrintChars(param, param.length);
			try {
				// Pauses 50 ms after every row, so a 384-row image takes at least about 19 s. An
				// interrupt is only logged, and printing continues.
				Thread.sleep(50);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return ERR_SUCCESS;
	}

	/**
	 * Sends the size first, then the image data in 256-byte chunks. The first nonzero native
	 * status stops the upload and is returned.
	 */
	public static int PrintBitmapExt(Bitmap pmap)
	{
		int nWidth = pmap.getWidth();
		int nHeight = pmap.getHeight();
		if (nWidth > 384) {
			return 1;
		}
		// Caps the total area at 96000 pixels. For example, 384x250 is accepted and 384x251 is
		// rejected.
		if (nWidth*nHeight > 96000) {
			return 1;
		}

		int nResult = PrintSetBitmapWH(nWidth,nHeight);
		if (nResult != ERR_SUCCESS)
			return nResult;

		byte[] bmpArr = PublicMethod.getPrintImg(pmap);

		int nIdx = 0;
		for (int i = 0; i < bmpArr.length; i +=256)
		{
			int nLen = 256;
			// The last chunk carries only the remainder. For example, 1000 bytes go out as 256,
			// 256, 256 and 232.
			if(nIdx+nLen > bmpArr.length) nLen = bmpArr.length - nIdx;

			byte[] param = new byte[nLen];
			System.arraycopy(bmpArr, nIdx, param, 0, nLen);

			nIdx+=nLen;
			nResult = PrintSetBitmap(param, param.length);
			if (nResult != ERR_SUCCESS)
				return nResult;
		}

		// With no chunks sent, this is the PrintSetBitmapWH status, which is 0 here.
		return nResult;
	}

	/**
	 * The buffer holds one bit per pixel, so each row is nWidth/8 bytes. Returns null if the width
	 * is not a multiple of 8 or the buffer is too short. For example, 64x32 needs 256 bytes.
	 */
	public static Bitmap GetHexBitmap(byte[] buffer,int nWidth,int nHeight)
	{
		if(nWidth % 8 != 0) {
			return null;
		}
		int nLineData = nWidth/8;
		if(nHeight * nLineData > buffer.length) {
			return null;
		}
		return PublicMethod.HexToImg(buffer,nWidth,nHeight);
	}

	/**
	 * Returns 1 on any size check failure; otherwise uploads the image the same way as
	 * PrintBitmapExt.
	 */
	static int PrintHexBitmap(byte[] buffer,int nWidth,int nHeight)
	{
		// Both sides are capped at 300. Since the width must also be a multiple of 8, the widest
		// accepted value is 296, and 296x300 needs 37*300 = 11100 bytes.
		if(nWidth > 300)  {
			return 1;
		}
		if(nHeight > 300)  {
			return 1;
		}
		if(nWidth % 8 != 0) {
			return 1;
		}
		int nLineData = nWidth/8;
		if(nHeight * nLineData > buffer.length)  {
			return 1;
		}

		int nResult = PrintSetBitmapWH(nWidth,nHeight);
		if (nResult != ERR_SUCCESS)
			return nResult;

		byte[] bmpArr = PublicMethod.getHexImg(buffer,nWidth,nHeight);

		int nIdx = 0;
		for (int i = 0; i < bmpArr.length; i +=256)
		{
			int nLen = 256;
			if(nIdx+nLen > bmpArr.length) nLen = bmpArr.length - nIdx;

			byte[] param = new byte[nLen];
			System.arraycopy(bmpArr, nIdx, param, 0, nLen);

			nIdx+=nLen;
			nResult = PrintSetBitmap(param, param.length);
			if (nResult != ERR_SUCCESS)
				return nResult;
		}

		return nResult;
	}

	// Description: Set Port
	// Input parameters:
	//    port:  port number
	public static native int ScannerSetPort(int port);
	// Description: Open Scanner
	public static native int ScannerOpenPower();
	// Description: Close the scanner
	public static native int ScannerClosePower();
	// Description: Start scanning
	public static native int ScannerStart();
	// Description: Stop scanning
	public static native int ScannerStop();
	// Description: The reading of data
	// Input parameters:
	//    data: Buffer to store scan in
	//    len: Buffer size
	public static native int ScannerRead(byte[] data, int len);

	// Description: To open the serial port
	public static native int ICardOpenPort();
	// Description: Set the serial port
	// Input parameters:
	//    buf: index
	//     0 = 102600
	//     1 = 110250
	//     2 = 115200
	//     3 = 128000
	//     4 = 153600
	//     5 = 230400
	public static native int ICardSetSerial(String buf);
	// Description: Open Card, only after the success of the following implementation of the order.
	public static native int ICardOpenPower();
	// Description: Close the card
	public static native int ICardClosePower();

	// Description: Card Reset
	public static native int ICardResetSAM();
	// Description: To obtain a version
	public static native int ICardGetSAM();
	// Description: The module returns data
	// Output parameters:
	//     buf  buffer
	//     len: buffer length
	public static native int ICardReadSAM(byte[] buf, int[] len);
	// Description: Seek Card
	public static native int ICardFind();
	// Description: Select the card
	public static native int ICardSelect();

	// Description: Read card data
	public static native int ICardRead(byte[] buf, int[] len);
	// Description: Read all data
	public static native int ICardReadAll(byte[] buf, int[] len);
	// Description: Read address
	public static native int ICardReadAddress(byte[] buf, int[] len);
}
