/*
 * Drives the Scanner singleton. Its worker thread reads codes through the scanner natives and
 * posts each one to the main looper, where the listener runs as the test idles the looper. Each
 * Start lets one code through. Several tests take the monitor that the worker synchronizes on, or
 * the main message queue's monitor, to hold the worker at a chosen point: while the listener calls
 * Start, between Stop and the worker's wait, or while Close runs during a delivery. Every Start,
 * Stop or Close in those windows must still take effect.
 */
package com.jallelin.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import device.ShadowRskApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

	/**
	 * Only the listener adds to this list, and it runs on the test thread whenever the looper is
	 * idled.
	 */
	private final List<String> results = new ArrayList<>();
	private Scanner scanner;

	@Before
	public void open() {
		scanner = Scanner.getInstance();
		scanner.SetOnScanResultListener(results::add);
		assertEquals(0, scanner.Open());
	}

	@After
	public void close() {
		// Close hands out a fresh instance afterwards, so a test that already closed the scanner
		// is skipped here.
		if (Scanner.getInstance() == scanner) scanner.Close();
	}

	// Idles the main looper until the listener has had `count` results, or a second has passed.
	private void awaitResults(int count) throws InterruptedException {
		for (int i = 0; i < 100 && results.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The worker thread is a private field, so it is read through reflection.
	 */
	private Thread worker() throws Exception {
		java.lang.reflect.Field field = Scanner.class.getDeclaredField("mThread");
		field.setAccessible(true);
		return (Thread)field.get(scanner);
	}

	// Waits until the worker is in the given state in the given method.
	private void awaitIn(Thread worker, Thread.State state, String method) throws InterruptedException {
		// Frame 0 is the method the worker is in right now. After about a second the loop gives up
		// without failing, and the assertions that follow catch the miss.
		for (int i = 0; i < 100 && !(worker.getState() == state && worker.getStackTrace()[0].getMethodName().endsWith(method)); i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void eachStartYieldsOneCode() throws Exception {
		ShadowRskApi.queueCode("ABC123".getBytes("UTF-8"));
		// The "\r" entry gives no result of its own: the second Start yields XYZ.
		ShadowRskApi.queueCode("\r".getBytes("UTF-8"));
		ShadowRskApi.queueCode("XYZ".getBytes("UTF-8"));
		scanner.Start();
		awaitResults(1);
		// Waiting another 100 ms still shows one result, so the worker pauses after each code.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("ABC123"), results);

		scanner.Start();
		awaitResults(2);
		assertEquals(List.of("ABC123", "XYZ"), results);
	}

	@Test
	public void aStartFromTheListenerIsKept() throws Exception {
		Thread worker = worker();
		scanner.SetOnScanResultListener(code -> { results.add(code); scanner.Start(); });
		scanner.Start();
		// At this point the worker is polling, sleeping between empty reads.
		awaitIn(worker, Thread.State.TIMED_WAITING, "sleep");
		// Holding the worker lets the listener run before the worker's own pause goes through.
		synchronized (worker) {
			ShadowRskApi.queueCode("ABC123".getBytes("UTF-8"));
			ShadowRskApi.queueCode("XYZ".getBytes("UTF-8"));
			// Once the worker is blocked entering onThreadPause, idling delivers ABC123, and the
			// listener's Start happens before that pause.
			awaitIn(worker, Thread.State.BLOCKED, "onThreadPause");
			shadowOf(Looper.getMainLooper()).idle();
		}
		awaitResults(2);
		assertEquals(List.of("ABC123", "XYZ"), results);
	}

	@Test
	public void aStartBeforeTheWorkerWaitsIsKept() throws Exception {
		Thread worker = worker();
		scanner.Start();
		awaitIn(worker, Thread.State.TIMED_WAITING, "sleep");
		// Holding the worker keeps it between seeing the pause and waiting.
		synchronized (worker) {
			scanner.Stop();
			// The worker has seen the Stop but has not yet waited; the Start made here must not be
			// lost when it does wait.
			awaitIn(worker, Thread.State.BLOCKED, "onThreadWait");
			ShadowRskApi.queueCode("ABC123".getBytes("UTF-8"));
			scanner.Start();
		}
		awaitResults(1);
		assertEquals(List.of("ABC123"), results);
	}

	@Test
	public void codeModeChoosesTheCharset() throws Exception {
		// Code mode 1 decodes the scanned bytes as GB2312 and mode 0 as UTF-8, so both give the
		// same string.
		scanner.SetCodeMode(1);
		ShadowRskApi.queueCode("中文".getBytes("GB2312"));
		scanner.Start();
		awaitResults(1);
		scanner.SetCodeMode(0);
		ShadowRskApi.queueCode("中文".getBytes("UTF-8"));
		scanner.Start();
		awaitResults(2);
		assertEquals(List.of("中文", "中文"), results);
	}

	@Test
	public void closeEndsTheWorkerAndPowersOff() throws Exception {
		Thread worker = worker();
		assertTrue(ShadowRskApi.scannerPower);
		assertEquals(0, scanner.Close());
		worker.join(1000);
		assertFalse(worker.isAlive());
		assertFalse(ShadowRskApi.scannerPower);
		// Close also drops the singleton.
		assertNotSame(scanner, Scanner.getInstance());
	}

	@Test
	public void closeWhileAResultIsDeliveredLeavesTheWorkerWhole() throws Exception {
		Thread worker = worker();
		List<Throwable> thrown = new ArrayList<>();
		// Any exception thrown on the worker is collected here so it can fail the test.
		worker.setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		ShadowRskApi.queueCode("ABC123".getBytes("UTF-8"));
		// Holding the main queue keeps the worker from posting the code that it read.
		synchronized (Looper.getMainLooper().getQueue()) {
			scanner.Start();
			// The worker is blocked while posting the code it read, and Close runs at that moment;
			// the worker must still end without throwing.
			awaitIn(worker, Thread.State.BLOCKED, "enqueueMessage");
			scanner.Close();
		}
		worker.join(1000);
		assertFalse(worker.isAlive());
		assertEquals(List.of(), thrown);
	}
}
