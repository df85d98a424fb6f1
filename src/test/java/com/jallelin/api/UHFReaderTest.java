/*
 * Runs UHFReader against the in-memory reader in ShadowRskApi. Tags added with addTag fill the
 * reader's field in order. Single inventory always reports the first tag, while a continuous round
 * returns each tag once. Reads and writes select a tag by matching bytes of its EPC bank, and
 * every call except Connect fails before Connect or after Disconnect.
 */
package com.jallelin.api;

import static org.junit.Assert.*;

import device.ShadowRskApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UHFReaderTest {

	private static final byte[] EPC_A = {(byte)0xE2, 0x00, 0x11, 0x22};
	private static final byte[] EPC_B = {0x30, 0x08, 0x33, (byte)0xB2, (byte)0xDD, (byte)0xD9};

	// A request on the user bank, selecting the tag whose EPC starts with epcHex.
	private static UHFBlockInfo userBlock(String epcHex, String off, String len, String data) {
		UHFBlockInfo info = new UHFBlockInfo();
		info.ap = "00000000";
		info.mbby = "1";
		info.offby = "4";
		info.lenby = "" + epcHex.length() / 2;
		info.databy = epcHex;
		info.mb = "3";
		info.off = off;
		info.len = len;
		info.data = data;
		return info;
	}

	@Test
	public void singleInventoryGivesPcEpcAndRssi() {
		UHFEpc epc = new UHFEpc();
		assertEquals(0, UHFReader.Connect());
		// An empty field gives an error code.
		assertNotEquals(0, UHFReader.InventorySingle(epc, 100));
		ShadowRskApi.addTag(0x3000, EPC_A, -600);
		assertEquals(0, UHFReader.InventorySingle(epc, 100));
		assertEquals("3000", epc.pc);
		assertEquals("E2001122", epc.epc);
		// -600 tenths of dBm reads as "-60".
		assertEquals("-60", epc.rssi);
	}

	@Test
	public void continuousInventoryGivesEachTagOnce() {
		ShadowRskApi.addTag(0x2000, EPC_A, -655);
		ShadowRskApi.addTag(0x3000, EPC_B, -600);
		UHFReader.Connect();
		UHFEpc epc = new UHFEpc();
		assertEquals(0, UHFReader.InventoryStart());
		assertEquals(0, UHFReader.InventoryGet(epc));
		// -655 becomes "-65", since the tenths are cut off.
		assertEquals("E2001122 -65", epc.epc + " " + epc.rssi);
		assertEquals(0, UHFReader.InventoryGet(epc));
		assertEquals("300833B2DDD9 -60 3000", epc.epc + " " + epc.rssi + " " + epc.pc);
		assertNotEquals(0, UHFReader.InventoryGet(epc));
		assertEquals(0, UHFReader.InventoryStop());
	}

	@Test
	public void writeThenReadUserBankOfSelectedTag() {
		ShadowRskApi.addTag(0x2000, EPC_A, -500);
		ShadowRskApi.addTag(0x3000, EPC_B, -500);
		UHFReader.Connect();
		// Word 2 is byte 4. Reading 3 words from word 1 then covers bytes 2 to 7: two zero bytes,
		// then DEADBEEF.
		assertEquals(0, UHFReader.WriteData(userBlock("300833B2", "2", "2", "DEADBEEF")));
		UHFBlockInfo read = userBlock("300833B2", "1", "3", null);
		assertEquals(0, UHFReader.ReadData(read));
		assertEquals("0000DEADBEEF", read.data);
		read = userBlock("E2001122", "1", "3", null);
		assertEquals(0, UHFReader.ReadData(read));
		// The other tag's user bank is untouched.
		assertEquals("000000000000", read.data);

		// Words 31 and 32 run past the 32 words of the 64-byte user bank.
		assertNotEquals(0, UHFReader.ReadData(userBlock("300833B2", "31", "2", null)));
		// No tag's EPC starts with AABBCCDD.
		assertNotEquals(0, UHFReader.ReadData(userBlock("AABBCCDD", "0", "2", null)));
		UHFBlockInfo bad = userBlock("300833B2", "x", "2", null);
		// An offset that isn't a number throws NumberFormatException out of ReadData instead of
		// returning a code.
		assertThrows(NumberFormatException.class, () -> UHFReader.ReadData(bad));
	}

	@Test
	public void powerAndRegionNeedTheReader() {
		byte[] value = new byte[1];
		// Before Connect, power can't be set.
		assertNotEquals(0, UHFReader.SetPower((byte)30));
		assertEquals(0, UHFReader.Connect());
		assertEquals(0, UHFReader.SetPower((byte)30));
		assertEquals(0, UHFReader.GetPower(value));
		assertEquals(30, value[0]);
		assertEquals(0, UHFReader.SetRegion((byte)2));
		assertEquals(0, UHFReader.GetRegion(value));
		assertEquals(2, value[0]);
		assertEquals(0, UHFReader.Disconnect());
		assertNotEquals(0, UHFReader.GetRegion(value));
	}
}
