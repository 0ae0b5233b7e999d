package com.ca.mimenex.edge.app.base.webservice.node;

import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;

/**
 * Every gateway runs the Office 365 tool of this machine's install folder.
 */
public class RemoteOffice365ServiceFactoryImpl implements IRemoteOffice365ServiceFactory {

    @Override
    public IRemoteOffice365Service createRemoteOffice365Service(GatewayId gatewayId) {
        return new RemoteOffice365ServiceImpl();
    }
}
