/*
 * Wraps the native scanner calls in one shared instance that runs a background thread to poll for
 * scanned bytes, decode them to text and hand each result to a listener through a Handler. Open
 * powers the scanner and creates the polling thread in a paused state. Start wakes the thread and
 * starts a scan. After one code is read, the thread pauses itself and stops the scanner, so Start
 * must be called again for the next code. Close stops the thread and clears the shared instance.
 */
package com.jallelin.api;

import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;

public class Scanner {

	public interface ScannerResult {
		void onGetResult(String result);
	}

	private ScanThread mThread;
	private int mMode = 0;
	private ScannerResult mOnScanResult;

	/**
	 * Set back to null by Close, so a later getInstance builds a new Scanner with a new Handler
	 * and thread.
	 */
	private static Scanner sScanner = null;

	// Get Singleton
	public static Scanner getInstance(){
		if(null==sScanner){
			sScanner = new Scanner();
		}
		return sScanner;
	}
	/**
	 * 0 decodes reads as UTF-8 and any other value as GB2312; the scan thread reads this field for
	 * each result.
	 */
	public void SetCodeMode(int nMode) {
		mMode = nMode;
	}
	// Get Scan results
	public void SetOnScanResultListener(ScannerResult onScanResult) {
		mOnScanResult = onScanResult;
	}
	// Set Port
	public int SetPort(int rate) {
		return RskApi.ScannerSetPort(rate);
	}
	// Open Scanner
	public int Open() {
		int nResult = RskApi.ScannerOpenPower();
		// Only one polling thread is made per instance; calling Open again powers the scanner but
		// keeps the existing thread.
		if (mThread == null) {
			mThread = new ScanThread();
			mThread.start();
		}
		return nResult;
	}
	// Close Scanner
	public int Close() {
		RskApi.ScannerStop();
		// Needs Open to have run first; closeThread wakes a waiting thread so that its loop sees
		// the close flag and ends.
		mThread.closeThread();
		mThread = null;
		sScanner = null;
		return RskApi.ScannerClosePower();
	}
	// Start scan
	public int Start() {
		// Needs Open to have created the thread.
		mThread.onThreadResume();
		return RskApi.ScannerStart();
	}
	// Stop Scan
	public int Stop() {
		mThread.onThreadPause();
		return RskApi.ScannerStop();
	}


	/**
	 * A message with what 1 carries a decoded code in obj; the no-argument Handler is bound to the
	 * looper of the thread that constructed this Scanner, so the listener runs on that thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					mOnScanResult.onGetResult((String)msg.obj);
					break;
				default:
					break;
			}

			super.handleMessage(msg);
		}
	};

	class ScanThread extends Thread{
		private boolean isClose = false;
		/**
		 * Volatile because the caller's thread writes it and the polling loop reads it without
		 * holding the lock.
		 */
		private volatile boolean isPause = true;
		public synchronized void onThreadPause() {
			isPause = true;
		}
		/**
		 * Blocks the thread on its own monitor while it is paused; onThreadResume and closeThread
		 * clear the flag and notify to release it.
		 */
		private void onThreadWait(){
			try {
				synchronized (this) {
					if (isPause) wait();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public synchronized void onThreadResume() {
			isPause = false;
			notify();
		}
		public synchronized void closeThread() {
			try {
				setClose(true);
				isPause = false;
				notify();
				// The interrupt also breaks the 10 ms sleep, and the loop checks the interrupted
				// flag on each pass.
				interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public boolean isClose() {
			return isClose;
		}
		public void setClose(boolean isClose) {
			this.isClose = isClose;
		}

		@Override
		public void run() {
			try {
				String resultString = "";
				// One reused 1000-byte buffer; only the first iScanLen bytes count for each read.
				byte[] uScanData = new byte[1000];
				int iScanLen;
				int nMax = 1000;
				while (!isClose) {
					if (Thread.currentThread().isInterrupted()) {
						break;
					}

					if(isPause == false) {
						// A positive value is the byte count read; zero or less means no data yet,
						// so the loop sleeps 10 ms and polls again.
						iScanLen = RskApi.ScannerRead(uScanData, nMax);
						if (iScanLen > 0) {
							// Ignore a single control character
							if (iScanLen == 1 && uScanData[0] < 20) continue;
							try {
								if (mMode == 0) {
									resultString = new String(uScanData, 0, iScanLen, "UTF-8");
								}
								else {
									resultString = new String(uScanData, 0, iScanLen, "GB2312");
								}
							}
							catch (UnsupportedEncodingException e) {
							}

							// Pauses before posting every result, so each Start yields at most one code.
							onThreadPause();
							RskApi.ScannerStop();
							if (mOnScanResult != null) {
								Message message = new Message();
								message.what = 1;
								message.obj = resultString;
								myHandler.sendMessage(message);
							}
						} else {
							Thread.sleep(10);
						}
					}
					else {
						onThreadWait();
					}
				}
			} catch (InterruptedException e) {
				// Reached when an interrupt lands during the sleep; the thread then ends.
				System.out.println("Exiting by Exception");
			}
		}
	}
}
