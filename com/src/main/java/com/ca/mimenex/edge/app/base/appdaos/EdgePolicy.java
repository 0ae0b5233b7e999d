package com.ca.mimenex.edge.app.base.appdaos;

/**
 * A plan as listed for a node it uses.
 */
public class EdgePolicy {

    private String name;

    public EdgePolicy(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
