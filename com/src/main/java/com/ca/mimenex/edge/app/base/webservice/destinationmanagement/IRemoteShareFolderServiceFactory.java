/*
 * Declares how a shared-folder service is obtained for a given gateway, keeping callers apart from
 * any one implementation.
 */
package com.ca.mimenex.edge.app.base.webservice.destinationmanagement;

import com.ca.mimenex.edge.app.base.webservice.IRemoteShareFolderService;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;

public interface IRemoteShareFolderServiceFactory {

    /** The shared-folder service of the gateway. */
    IRemoteShareFolderService createRemoteShareFolderService(GatewayId gatewayId);
}
