package com.ca.mimenex.edge.app.base.webservice.node;

import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;

public interface IRemoteOffice365ServiceFactory {

    /** The Office 365 service the gateway runs. */
    IRemoteOffice365Service createRemoteOffice365Service(GatewayId gatewayId);
}
