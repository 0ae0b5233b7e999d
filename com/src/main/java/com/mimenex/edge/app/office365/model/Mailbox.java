/*
 * Maps one mailbox row with a database-generated id and a link to its Exchange server. equals and
 * hashCode ignore id and server, so equality is the same before and after saving.
 */
package com.mimenex.edge.app.office365.model;

import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A mailbox of an Exchange server. Two mailboxes are equal when their username, address and GUID
 * are.
 */
@Entity
@Table(name = "as_edge_office365_mailbox")
public class Mailbox {

    /**
     * With IDENTITY the database assigns the id when the row is inserted; on a new object it is 0
     * until then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;

    private String username;

    private String address;

    private String guid;

    /**
     * This side holds the foreign key, because the server's set is mappedBy exchangeServer.
     */
    @ManyToOne
    private Office365ExchangeServer exchangeServer;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setExchangeServer(Office365ExchangeServer exchangeServer) {
        this.exchangeServer = exchangeServer;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Mailbox)) {
            return false;
        }
        Mailbox other = (Mailbox) o;
        return Objects.equals(username, other.username) && Objects.equals(address, other.address)
                && Objects.equals(guid, other.guid);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares. Changing one of them while the
        // mailbox is in a HashSet strands the element.
        return Objects.hash(username, address, guid);
    }
}
