// The native licence library's answers to installing and removing keys (outside code, see BaseWSJNI).
package com.ca.mimenex.edge.webservice.jni.model;

public enum LicenseAPIReturnType {
    ASE_SUCCESS, ASE_KEY_IN_USE, ASE_BAD_KEY, ASE_NO_MATCH
}
