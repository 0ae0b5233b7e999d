package com.ca.mimenex.linuximaging.webservice.data.restore;

/**
 * The hypervisor a VM is restored on (outside code: only the members the console uses).
 */
public class VirtualizationServer {

    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
