package com.ca.mimenex.edge.app.base.serviceexception;

/**
 * What a service fault carries to the caller: an EdgeServiceErrorCode and the parameters of its
 * message.
 */
public class EdgeServiceFaultBean {

    private String code;

    private Object[] messageParameters;

    public EdgeServiceFaultBean(String code, Object... messageParameters) {
        this.code = code;
        this.messageParameters = messageParameters;
    }

    public String getCode() {
        return code;
    }

    public Object[] getMessageParameters() {
        return messageParameters;
    }

    public void setMessageParameters(Object[] messageParameters) {
        this.messageParameters = messageParameters;
    }
}
