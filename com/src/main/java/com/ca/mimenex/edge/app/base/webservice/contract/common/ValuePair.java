/*
 * Immutable key-value pair; both fields are final, and null keys or values are stored as given.
 */
package com.ca.mimenex.edge.app.base.webservice.contract.common;

/**
 * A key and its value.
 */
public class ValuePair<K, V> {

    private final K key;

    private final V value;

    public ValuePair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
