package com.jallelin.api;

/**
 * ap, databy and data hold hex strings; mbby, offby, lenby, mb, off and len hold decimal strings
 * parsed with Integer.parseInt, which throws NumberFormatException on null or non-numeric text.
 */
public class UHFBlockInfo {
    // Access password
    public String ap;
    // Select memory bank
    public String mbby;
    // Select start address
    public String offby;
    // Select data length
    public String lenby;
    // Select data
    public String databy;
    // data area
    public String mb;
    // start address
    public String off;
    // the length of the data to be read or written
    public String len;
    // Data read from or to be written to the tag
    public String data;
}
