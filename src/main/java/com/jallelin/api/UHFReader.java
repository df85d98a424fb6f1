/*
 * Turns the UHF RFID native calls into methods that work on UHFEpc and UHFBlockInfo objects.
 * Connect and Disconnect bracket the other calls. Inventory runs either once, with a timeout, or
 * as InventoryStart, repeated InventoryGet calls, and then InventoryStop; both forms parse the raw
 * tag record into PC, EPC and RSSI text. ReadData and WriteData pack a UHFBlockInfo's text fields
 * into the binary parameter block that the native read or write expects. Power and region settings
 * pass straight through.
 */
package com.jallelin.api;

public class UHFReader {
    public static int Connect() {
        return RskApi.HeUHFConnect();
    }


    public static int Disconnect() {
        return RskApi.HeUHFDisconnect();
    }

    /**
     * Fills epc only on success; on failure its fields are left as they were.
     */
    public static int InventorySingle(UHFEpc epc,int TimeOut) {
        // 100 bytes hold one raw tag record; uReadLen[0] receives its length.
        byte[] uReadData = new byte[100];
        byte[] uReadLen = new byte[1];
        int nResult = RskApi.HeUHFInventorySingle(uReadData,uReadLen,TimeOut);
        if (nResult == RskApi.ERR_SUCCESS) {
            // RSSI
            short shRssi = (short)((uReadData[uReadLen[0]-2]<<8)|(uReadData[uReadLen[0]-3] & 0xFF));
            shRssi = (short)(shRssi/10);
            epc.rssi = shRssi + "";

            // The first two bytes are the PC word.
            epc.pc = PublicMethod.bytesToHexString(uReadData,0,2);

            // The EPC starts right after the PC; the bound passed is len-3, the offset where the
            // RSSI bytes begin.
            int end = uReadLen[0] - 3;
            epc.epc = PublicMethod.bytesToHexString(uReadData,2,end);
        }
        return nResult;
    }
    public static int InventoryStart() {
        return RskApi.HeUHFInventoryStart();
    }
    /**
     * Parses the record the same way as InventorySingle; it is used between InventoryStart and
     * InventoryStop to fetch one tag per call.
     */
    public static int InventoryGet(UHFEpc epc) {
        byte[] uReadData = new byte[100];
        byte[] uReadLen = new byte[1];
        int nResult = RskApi.HeUHFInventoryGet(uReadData,uReadLen);
        if (nResult == RskApi.ERR_SUCCESS) {
            // RSSI
            short shRssi = (short)((uReadData[uReadLen[0]-2]<<8)|(uReadData[uReadLen[0]-3] & 0xFF));
            shRssi = (short)(shRssi/10);
            epc.rssi = shRssi + "";

            epc.pc = PublicMethod.bytesToHexString(uReadData,0,2);

            int end = uReadLen[0] - 3;
            epc.epc = PublicMethod.bytesToHexString(uReadData,2,end);
        }
        return nResult;
    }
    public static int InventoryStop() {
        return RskApi.HeUHFInventoryStop();
    }
    public static int ReadData(UHFBlockInfo uhfBlockInfo) {
        // The packed block holds the access password at 0-3, the select bank at 4, the select
        // offset at 5-6, the select length at 7-8, the select data at 9-12, the bank at 13, the
        // offset at 14-15 and the length at 16-17; two-byte values are big-endian.
        byte[] blockInfo = new byte[0x100];
        byte[] readData = new byte[0x100];
        byte i = 0;
        // ap and databy are hex text; the other fields are decimal text read with
        // Integer.parseInt. ap must decode to at least four bytes.
        byte[] byteTmp = PublicMethod.hexStringToBytes(uhfBlockInfo.ap);
        System.arraycopy(byteTmp,0,blockInfo,0,4);
        i += 4;

        blockInfo[i++] = (byte)Integer.parseInt(uhfBlockInfo.mbby);

        int nTmp = Integer.parseInt(uhfBlockInfo.offby);
        blockInfo[i++] = (byte)(nTmp >> 8);
        blockInfo[i++] = (byte)nTmp;

        nTmp = Integer.parseInt(uhfBlockInfo.lenby);
        blockInfo[i++] = (byte)(nTmp >> 8);
        blockInfo[i++] = (byte)nTmp;

        byteTmp = PublicMethod.hexStringToBytes(uhfBlockInfo.databy);
        // Copies as many select-data bytes as lenby gives, but the index always advances by four.
        System.arraycopy(byteTmp,0,blockInfo,i,nTmp);
        i += 4;

        blockInfo[i++] = (byte)Integer.parseInt(uhfBlockInfo.mb);

        nTmp = Integer.parseInt(uhfBlockInfo.off);
        blockInfo[i++] = (byte)(nTmp >> 8);
        blockInfo[i++] = (byte)nTmp;

        nTmp = Integer.parseInt(uhfBlockInfo.len);
        blockInfo[i++] = (byte)(nTmp >> 8);
        blockInfo[i++] = (byte)nTmp;

        int nResult = RskApi.HeUHFReadData(blockInfo,readData);
        if (nResult == RskApi.ERR_SUCCESS) {
            // The bound passed is len times two; for example, len 4 passes 8.
            uhfBlockInfo.data = PublicMethod.bytesToHexString(readData,0,nTmp*2);
        }
        return nResult;
    }
    public static int WriteData(UHFBlockInfo uhfBlockInfo) {
        byte[] blockInfo = new byte[0x100];
        // The tag data is hex text decoded into its own array, which is passed separately from the
        // parameter block.
        byte[] writeData = PublicMethod.hexStringToBytes(uhfBlockInfo.data);
        byte i = 0;
        byte[] byteTmp = PublicMethod.hexStringToBytes(uhfBlockInfo.ap);
        System.arraycopy(byteTmp,0,blockInfo,0,4);
        i += 4;

        blockInfo[i++] = (byte)Integer.parseInt(uhfBlockInfo.mbby);

        int nTmp = Integer.parseInt(uhfBlockInfo.offby);
        blockInfo[i++] = (byte)(nTmp >> 8);
        blockInfo[i++] = (byte)nTmp;

        nTmp = Integer.parseInt(uhfBlockInfo.lenby);
        blockInfo[i++] = (byte)(nTmp >> 8);
        blockInfo[i++] = (byte)nTmp;

        byteTmp = PublicMethod.hexStringToBytes(uhfBlockInfo.databy);
        // Here all of the decoded select data is copied; the index still advances by four.
        System.arraycopy(byteTmp,0,blockInfo,i,byteTmp.length);
        i += 4;

        blockInfo[i++] = (byte)Integer.parseInt(uhfBlockInfo.mb);

        nTmp = Integer.parseInt(uhfBlockInfo.off);
        blockInfo[i++] = (byte)(nTmp >> 8);
        blockInfo[i++] = (byte)nTmp;

        nTmp = Integer.parseInt(uhfBlockInfo.len);
        blockInfo[i++] = (byte)(nTmp >> 8);
        blockInfo[i++] = (byte)nTmp;

        return RskApi.HeUHFWriteData(blockInfo,writeData);
    }
    public static int SetPower(byte uPower) {
        return RskApi.HeUHFSetPower(uPower);
    }
    public static int GetPower(byte[] uPower) {
        return RskApi.HeUHFGetPower(uPower);
    }
    public static int SetRegion(byte uIndex) {
        return RskApi.HeUHFSetRegion(uIndex);
    }
    public static int GetRegion(byte [] uIndex) {
        return RskApi.HeUHFGetRegion(uIndex);
    }
}
