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

    public void setSessionLocation(String sessionLocation) {
        this.sessionLocation = sessionLocation;
    }

    public String getSessionPassword() {
        return sessionPassword;
    }

    public void setSessionPassword(String sessionPassword) {
        this.sessionPassword = sessionPassword;
    }

    public SessionFilter getSessionFilter() {
        return sessionFilter;
    }

    public void setSessionFilter(SessionFilter sessionFilter) {
        this.sessionFilter = sessionFilter;
    }
}
