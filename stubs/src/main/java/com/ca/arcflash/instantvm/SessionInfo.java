package com.ca.arcflash.instantvm;

import com.ca.arcflash.instantvm.SARJobScript.SessionFilter;

import java.io.Serializable;

/**
 * The backup sessions an assured-recovery test uses: where they are, their password and which of
 * them are tested.
 */
public class SessionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sessionLocation;

    private String sessionPassword;

    private SessionFilter sessionFilter;

    public String getSessionLocation() {
        return sessionLocation;
    }

    public String getSessionPassword() {
        return sessionPassword;
    }

    public SessionFilter getSessionFilter() {
        return sessionFilter;
    }
}
