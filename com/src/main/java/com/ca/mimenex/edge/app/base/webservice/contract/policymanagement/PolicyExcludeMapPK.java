/*
 * Composite key of PolicyExcludeMap with the same three int fields by name, Serializable and with
 * a no-argument constructor, as JPA requires of an id class.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement;

import java.io.Serializable;
import java.util.Objects;

public class PolicyExcludeMapPK implements Serializable {

    private static final long serialVersionUID = 1L;

    private int containerId;

    private int policyId;

    private int hypervisorType;

    public PolicyExcludeMapPK() {
    }

    public PolicyExcludeMapPK(int containerId, int policyId, int hypervisorType) {
        this.containerId = containerId;
        this.policyId = policyId;
        this.hypervisorType = hypervisorType;
    }

    /**
     * Compares all three ints; null or another class, including a PolicyContainerMapPK holding the
     * same values, is unequal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PolicyExcludeMapPK && ((PolicyExcludeMapPK) o).containerId == containerId
                && ((PolicyExcludeMapPK) o).policyId == policyId && ((PolicyExcludeMapPK) o).hypervisorType == hypervisorType;
    }

    /**
     * Objects.hash over the same fields, consistent with equals; for example, (1, 2, 3) gives
     * 30817.
     */
    @Override
    public int hashCode() {
        return Objects.hash(containerId, policyId, hypervisorType);
    }
}
