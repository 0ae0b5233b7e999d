package com.mimenex.edge.app.office365.webservice.impl;

import com.ca.arcflash.webservice.data.backup.extend.Mailbox;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the Office 365 tool's result: an Error element whose Message tells why the job failed,
 * and a Mailbox element (EmailAddress, EmailGUID, AccountDisplayName) per mailbox.
 */
public class Office365MailboxResultSaxParseService extends DefaultHandler {

    private final List<Mailbox> mailboxes = new ArrayList<Mailbox>();

    private String message;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("Error".equals(qName)) {
            message = attributes.getValue("Message");
        } else if ("Mailbox".equals(qName)) {
            Mailbox mailbox = new Mailbox();
            mailbox.setEmailAddress(attributes.getValue("EmailAddress"));
            mailbox.setEmailGUID(attributes.getValue("EmailGUID"));
            mailbox.setAccountDisplayName(attributes.getValue("AccountDisplayName"));
            mailboxes.add(mailbox);
        }
    }

    /** The tool's error message, or null when the job succeeded. */
    public String getMessage() {
        return message;
    }

    public List<Mailbox> getMailboxes() {
        return mailboxes;
    }
}
