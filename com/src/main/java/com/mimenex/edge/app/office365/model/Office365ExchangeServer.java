/*
 * Maps an Exchange organisation node that owns its mailboxes. Saving or removing the server
 * cascades to them.
 */
package com.mimenex.edge.app.office365.model;

import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

/**
 * An Office 365 Exchange Online organisation managed as a node, with the mailboxes it protects.
 */
@Entity
public class Office365ExchangeServer extends EdgeHost {

    /**
     * orphanRemoval deletes a mailbox row once it leaves this set.
     */
    @OneToMany(mappedBy = "exchangeServer", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<Mailbox> mailboxes = new HashSet<Mailbox>();

    public Set<Mailbox> getMailboxes() {
        return mailboxes;
    }

    public void setMailboxes(Set<Mailbox> mailboxes) {
        this.mailboxes = mailboxes;
    }

    /**
     * Sets the owning back-reference before adding. A mailbox equal to one already in the set
     * leaves the set unchanged.
     */
    public void addMailbox(Mailbox mailbox) {
        mailbox.setExchangeServer(this);
        mailboxes.add(mailbox);
    }
}
