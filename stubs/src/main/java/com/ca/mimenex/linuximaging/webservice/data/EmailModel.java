package com.ca.mimenex.linuximaging.webservice.data;

/**
 * The alert e-mail settings of a Linux server job (outside code: only the members the console uses).
 */
public class EmailModel {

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

    public void setContent(String content) {
        this.content = content;
    }

    public void setEnableProxy(boolean enableProxy) {
        this.enableProxy = enableProxy;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setHtmlFormat(boolean htmlFormat) {
        this.htmlFormat = htmlFormat;
    }

    public void setMailAuth(boolean mailAuth) {
        this.mailAuth = mailAuth;
    }

    public void setMailPassword(String mailPassword) {
        this.mailPassword = mailPassword;
    }

    public void setMailService(int mailService) {
        this.mailService = mailService;
    }

    public void setMailUser(String mailUser) {
        this.mailUser = mailUser;
    }

    public void setProxyAddress(String proxyAddress) {
        this.proxyAddress = proxyAddress;
    }

    public void setProxyAuth(boolean proxyAuth) {
        this.proxyAuth = proxyAuth;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }

    public void setRecipients(String[] recipients) {
        this.recipients = recipients;
    }

    public void setSmptPort(int smptPort) {
        this.smptPort = smptPort;
    }

    public void setSMTP(String smtp) {
        this.smtp = smtp;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public void setUseTls(boolean useTls) {
        this.useTls = useTls;
    }
}
