package com.ca.arcflash.instantvm;

import java.io.Serializable;
import java.util.Objects;

/**
 * An entity under an auto-protected container (a VM or a nested container) that the proxy leaves
 * out of the container's protection; equal by uuid.
 */
public class AutoProtecteeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String uuid;

    public AutoProtecteeInfo(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AutoProtecteeInfo && Objects.equals(uuid, ((AutoProtecteeInfo) other).uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uuid);
    }
}
