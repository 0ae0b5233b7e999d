package com.ca.mimenex.edge.app.base.common.connection;

import com.ca.arcflash.webservice.IAutoProtectionPolicyService;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFaultBean;

import standin.VSphereProxyAgent;

/**
 * A connection to the agent's plan service on a vSphere proxy node, reached by the node's host
 * name. The agent is a stand-in in this process (see stubs/); a proxy that does not answer cannot
 * be reached.
 */
public class VSphereProxyConnection implements AutoCloseable {

    private IAutoProtectionPolicyService service;

    VSphereProxyConnection(EdgeHost node) throws EdgeServiceFault {
        service = VSphereProxyAgent.find(node.getRhostname());
        if (service == null) {
            throw new EdgeServiceFault("Proxy " + node.getRhostname() + " does not answer",
                    new EdgeServiceFaultBean(EdgeServiceErrorCode.PROXY_NOT_REACHED, node.getRhostname()));
        }
    }

    public IAutoProtectionPolicyService getService() {
        return service;
    }

    @Override
    public void close() {
        service = null;
    }
}
