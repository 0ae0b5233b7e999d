package com.ca.mimenex.edge.app.base.webservice.contract.mimenex;

/**
 * The protocol a node's agent is reached with (as_edge_connect_info.protocol holds the ordinal).
 */
public enum Protocol {
    Http, Https
}
