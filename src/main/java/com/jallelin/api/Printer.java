/*
 * Printer queues byte blocks on one lazily created instance: PrintChars and PrintQR add each
 * non-empty block as a PrinterMode (mode 1 plain, mode 2 with a QR header), and StartPrint joins
 * the queued blocks in order and sends them through one RskApi.PrintChars call.
 */
package com.jallelin.api;

import java.util.ArrayList;

public class Printer {
	
	private static Printer sPrinter;
	
	public static Printer getInstance(){
		if(sPrinter == null) sPrinter = new Printer();
		return sPrinter;
	}
	
	private ArrayList<PrinterMode> mSendList = new ArrayList<PrinterMode>();
	
	public static int PrintChars(byte[] data, int dataLen){
		getInstance().SetChars(data, dataLen);
		return RskApi.ERR_SUCCESS;
	}
	
	public static int PrintQR(byte[] data, int dataLen){
		getInstance().SetQR(data, dataLen);
		return RskApi.ERR_SUCCESS;
	}
	
	public static int StartPrint(){
		return getInstance().PrintList();
	}
	
	public int PrintList(){
		int len = 0;
		for(int i = 0; i < mSendList.size(); i++){
			PrinterMode printMode = mSendList.get(i);
			len += printMode.mSend.length;
		}
		// The first pass sizes the buffer exactly and the second copies at a running offset; for
		// example, a 3-byte text block followed by a 3-byte QR block (8 bytes framed) gives 11
		// bytes, with the QR block starting at offset 3.
		byte[] send = new byte[len];
		len = 0;
		for(int i = 0; i < mSendList.size(); i++){
			PrinterMode printMode = mSendList.get(i);
			System.arraycopy(printMode.mSend, 0, send, len, printMode.mSend.length);
			len += printMode.mSend.length;
		}
		// The queue is emptied before the send, so a failed send does not keep the blocks.
		mSendList.clear();
		return RskApi.PrintChars(send, send.length);
	}
	
	public int SetChars(byte[] data, int dataLen) {
		// A length of zero or less adds nothing but still reports success.
		if (dataLen > 0){
			PrinterMode mode = new PrinterMode(data, dataLen, 1);
			mSendList.add(mode);
		}
		return RskApi.ERR_SUCCESS;
	}

	public int SetQR(byte[] data, int dataLen) {
		if (dataLen > 0){
			PrinterMode mode = new PrinterMode(data, dataLen, 2);
			mSendList.add(mode);
		}
		return RskApi.ERR_SUCCESS;
	}

}
