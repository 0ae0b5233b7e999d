package com.ca.arcflash.webservice;

import com.ca.arcflash.webservice.edge.data.policy.SessionPasswordParameters;

/**
 * The agent's main web service on a node (outside code: only the methods the console calls).
 */
public interface ID2DService {

    /** Keeps the passwords of a replicated node's backup sessions. */
    void updateMspSessionPassword(SessionPasswordParameters parameters);
}
