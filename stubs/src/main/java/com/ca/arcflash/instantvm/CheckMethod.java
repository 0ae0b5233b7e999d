package com.ca.arcflash.instantvm;

/**
 * How a test VM is checked (outside code: only the constants the console uses).
 */
public enum CheckMethod {
    HEARTBEAT
}
