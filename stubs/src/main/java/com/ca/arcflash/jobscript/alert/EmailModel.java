package com.ca.arcflash.jobscript.alert;

import java.io.Serializable;

/**
 * The alert e-mail settings of a job (outside code: only the members the console uses).
 */
public class EmailModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private boolean enableProxy;
    private String fromAddress;
    private boolean htmlFormat;
    private boolean mailAuth;
    private String mailPassword;
    private int mailService;
    private String mailUser;
    private String proxyAddress;
    private boolean proxyAuth;
    private String proxyPassword;
    private int proxyPort;
    private String proxyUsername;
    private String[] recipients;
    private int smptPort;
    private String smtp;
    private String subject;
    private String url;
    private boolean useSsl;
    private boolean useTls;

    public String getContent() {
        return content;
    }

    public boolean isEnableProxy() {
        return enableProxy;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public boolean isHtmlFormat() {
        return htmlFormat;
    }

    public boolean isMailAuth() {
        return mailAuth;
    }

    public String getMailPassword() {
        return mailPassword;
    }

    public int getMailService() {
        return mailService;
    }

    public String getMailUser() {
        return mailUser;
    }

    public String getProxyAddress() {
        return proxyAddress;
    }

    public boolean isProxyAuth() {
        return proxyAuth;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public String[] getRecipients() {
        return recipients;
    }

    public int getSmptPort() {
        return smptPort;
    }

    public String getSMTP() {
        return smtp;
    }

    public String getSubject() {
        return subject;
    }

    public String getURL() {
        return url;
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public boolean isUseTls() {
        return useTls;
    }
}
