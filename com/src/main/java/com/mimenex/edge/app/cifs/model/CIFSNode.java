package com.mimenex.edge.app.cifs.model;

import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;

import javax.persistence.Entity;

/**
 * A CIFS share managed as a node.
 */
@Entity
public class CIFSNode extends EdgeHost {
}
