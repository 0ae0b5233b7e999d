// Outside code: the agent's description of a mailbox found in an Office 365 tenant, with only the
// members the console uses.
package com.ca.arcflash.webservice.data.backup.extend;

public class Mailbox {

    private String emailAddress;

    private String emailGUID;

    private String accountDisplayName;

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEmailGUID() {
        return emailGUID;
    }

    public void setEmailGUID(String emailGUID) {
        this.emailGUID = emailGUID;
    }

    public String getAccountDisplayName() {
        return accountDisplayName;
    }

    public void setAccountDisplayName(String accountDisplayName) {
        this.accountDisplayName = accountDisplayName;
    }
}
