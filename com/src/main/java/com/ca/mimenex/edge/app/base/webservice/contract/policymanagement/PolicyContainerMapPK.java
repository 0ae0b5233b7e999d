/*
 * Composite key of PolicyContainerMap, matched to its @Id fields by name; JPA needs an id class to
 * be Serializable with a no-argument constructor.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.policymanagement;

import java.io.Serializable;
import java.util.Objects;

public class PolicyContainerMapPK implements Serializable {

    private static final long serialVersionUID = 1L;

    private int containerId;

    private int policyId;

    private int hypervisorType;

    public PolicyContainerMapPK() {
    }

    public PolicyContainerMapPK(int containerId, int policyId, int hypervisorType) {
        this.containerId = containerId;
        this.policyId = policyId;
        this.hypervisorType = hypervisorType;
    }

    /**
     * Equal only when all three ints match; null or any other class gives false.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PolicyContainerMapPK && ((PolicyContainerMapPK) o).containerId == containerId
                && ((PolicyContainerMapPK) o).policyId == policyId && ((PolicyContainerMapPK) o).hypervisorType == hypervisorType;
    }

    /**
     * Hashes the same three fields, so equal keys hash alike: (1, 2, 3) gives 30817.
     */
    @Override
    public int hashCode() {
        return Objects.hash(containerId, policyId, hypervisorType);
    }
}
