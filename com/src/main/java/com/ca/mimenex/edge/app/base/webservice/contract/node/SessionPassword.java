package com.ca.mimenex.edge.app.base.webservice.contract.node;

/**
 * A password a node's backup sessions are encrypted with.
 */
public class SessionPassword {

    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
