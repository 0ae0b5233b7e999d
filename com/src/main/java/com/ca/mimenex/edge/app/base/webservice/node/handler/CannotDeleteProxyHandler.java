/*
 * Blocks deletion of a host that still serves as proxy for one or more policies. handle looks up
 * policies by the host id. When any exist, it joins their names, sets the host's visibility flag
 * through the inherited DAO, writes an error log entry for the node and throws a fault carrying
 * the names, which stops the delete. With no policies it returns without effect, so deletion
 * continues.
 */
package com.ca.mimenex.edge.app.base.webservice.node.handler;

import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.appdaos.EdgePolicy;
import com.ca.mimenex.edge.app.base.resources.messages.MessageReader;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFaultBean;
import com.ca.mimenex.edge.app.base.util.EdgeCMWebServiceMessages;
import com.ca.mimenex.edge.app.base.webservice.contract.common.StringUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.log.Module;
import com.ca.mimenex.edge.app.base.webservice.contract.log.Severity;
import com.ca.mimenex.edge.app.base.webservice.contract.node.Node;
import com.ca.mimenex.edge.app.base.webservice.node.NodeServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.policymanagement.PolicyManagementServiceImpl;

import java.util.List;

public class CannotDeleteProxyHandler extends DeleteNodeHandler {
	private PolicyManagementServiceImpl policyManagementServiceImpl = PolicyManagementServiceImpl.getInstance();

	@Override
	public void handle(EdgeHost edgeHost) throws EdgeServiceFault {
		logger.info("CannotDeleteProxyHandler invoke");

		NodeServiceImpl nodeService = new NodeServiceImpl();

		int id = edgeHost.getRhostid();
		String hostname = edgeHost.getRhostname();

		Node node = new Node();
		node.setHostname(edgeHost.getRhostname());
		node.setId(id);

		List<EdgePolicy> policyList = policyManagementServiceImpl.getPolicyListByProxyId(id);
		if (policyList != null && !policyList.isEmpty()) {
			StringBuffer stringBuffer = new StringBuffer();
			for (EdgePolicy edgePolicy : policyList) {
				// Null policies and policies with empty names are skipped, so the joined list can
				// be empty even though policies exist; the fault is still thrown.
				if (edgePolicy == null || !StringUtil.isNotEmpty(edgePolicy.getName())) {
					continue;
				}
				stringBuffer.append(edgePolicy.getName());
				stringBuffer.append(", ");
			}
			hostMgrDao.as_edge_host_set_visible(id,1);
			// Removes the comma of the final ", " pair: "A, B, " becomes "A, B " with the trailing
			// space kept, and a buffer shorter than two characters is left alone.
			if (stringBuffer.length() >= 2) {
				stringBuffer.deleteCharAt(stringBuffer.length() - 2);
			}
			String message = MessageReader.getMessage("com.ca.mimenex.edge.app.base.resources.messages.ErrorMessages", EdgeServiceErrorCode.Node_Delete_Node_Is_Proxy, new Object[] { stringBuffer.toString() });
			String failedMessageString = EdgeCMWebServiceMessages.getMessage("deleteNodeFailed", new Object[] { hostname, message });

			logger.error("[NodeserviceImpl] deleteNodeInternal() Delete node failed, because the node is used as proxy.");

			nodeService.generateLog(Severity.Error, node, EdgeCMWebServiceMessages.getMessage("deleteNodePrefix", new Object[] { failedMessageString }), Module.DeleteNode);
			// The bean carries the joined names as message parameters so the caller can render the
			// same Node_Delete_Node_Is_Proxy text.
			EdgeServiceFaultBean serviceFault = new EdgeServiceFaultBean(EdgeServiceErrorCode.Node_Delete_Node_Is_Proxy, "");
			serviceFault.setMessageParameters(new String[] { stringBuffer.toString() });

			throw new EdgeServiceFault(failedMessageString, serviceFault);
		}
	}

}
