package com.ca.mimenex.edge.app.base.webservice;

/**
 * Shared folders as a gateway reaches them.
 */
public interface IRemoteShareFolderService {

    /**
     * Opens the share with the account; 0 when it opens, else the error code the share gives.
     * createFolder: the console passes false, checking access only.
     */
    long validateCIFS(String path, String domain, String username, String password, boolean createFolder);
}
