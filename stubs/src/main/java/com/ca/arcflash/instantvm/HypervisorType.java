package com.ca.arcflash.instantvm;

/**
 * The agent's kinds of hypervisor (outside code: only the members the console uses). Its value is
 * its ordinal, as the console stores either.
 */
public enum HypervisorType {
    VMWARE;

    public int getValue() {
        return ordinal();
    }
}
