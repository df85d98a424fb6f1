package com.jallelin.api;

public class PrinterMode {
	
	public byte[] mSend;
	public int mMode = 0;
	
	public PrinterMode(byte[] data, int dataLen, int mode){
		mMode = mode;
		if(mode == 2){
			// command header 0x1D 0x6B 0x04, then the data length with the high byte first
			mSend = new byte[dataLen + 5];
			mSend[0] = 0x1D;
			mSend[1] = 0x6B;
			mSend[2] = 0x04;
			// For example, a length of 300 becomes 0x01 then 0x2C.
			mSend[3] = (byte) (dataLen /256);
			mSend[4] = (byte) (dataLen %256);
			System.arraycopy(data, 0, mSend, 5, dataLen);
		}else{
			// Only the first dataLen bytes of data are copied.
			mSend = new byte[dataLen];
			System.arraycopy(data, 0, mSend, 0, dataLen);
		}
	}

}
