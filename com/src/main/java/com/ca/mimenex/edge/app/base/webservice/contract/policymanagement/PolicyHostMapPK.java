/*
 * Composite key of PolicyHostMap, naming hostid and policytype exactly as the entity's @Id fields
 * do.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement;

import java.io.Serializable;
import java.util.Objects;

public class PolicyHostMapPK implements Serializable {

    private static final long serialVersionUID = 1L;

    private int hostid;

    private int policytype;

    public PolicyHostMapPK() {
    }

    public PolicyHostMapPK(int hostid, int policytype) {
        this.hostid = hostid;
        this.policytype = policytype;
    }

    /**
     * Equal only when both ints match; null or another class gives false.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PolicyHostMapPK && ((PolicyHostMapPK) o).hostid == hostid
                && ((PolicyHostMapPK) o).policytype == policytype;
    }

    /**
     * Both fields feed Objects.hash, consistent with equals; for example, host 5 with type 0 gives
     * 1116.
     */
    @Override
    public int hashCode() {
        return Objects.hash(hostid, policytype);
    }
}
