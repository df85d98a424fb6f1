package com.jallelin.api;

/**
 * pc and epc are hex strings, and rssi is a decimal string.
 */
public class UHFEpc {
    public  String pc;
    // UID data
    public  String epc;
    // Signal strength
    public  String rssi;
}
