package com.ca.arcflash.instantvm;

import java.io.Serializable;

/**
 * One check of a test method, with its timeout in seconds.
 */
public class CheckPoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private CheckMethod checkMethod;

    private long timeout;

    public CheckMethod getCheckMethod() {
        return checkMethod;
    }

    public void setCheckMethod(CheckMethod checkMethod) {
        this.checkMethod = checkMethod;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
