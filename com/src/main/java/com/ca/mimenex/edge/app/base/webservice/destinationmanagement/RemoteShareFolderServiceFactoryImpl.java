/*
 * Hands out a shared-folder service for a gateway; the gateway id is not used, so every gateway
 * gets the same kind of service.
 */
package com.ca.mimenex.edge.app.base.webservice.destinationmanagement;

import com.ca.mimenex.edge.app.base.webservice.IRemoteShareFolderService;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;

/**
 * Every gateway reaches the shares from this machine.
 */
public class RemoteShareFolderServiceFactoryImpl implements IRemoteShareFolderServiceFactory {

    @Override
    public IRemoteShareFolderService createRemoteShareFolderService(GatewayId gatewayId) {
        // A new instance on each call; nothing is cached or shared between calls.
        return new RemoteShareFolderServiceImpl();
    }
}
