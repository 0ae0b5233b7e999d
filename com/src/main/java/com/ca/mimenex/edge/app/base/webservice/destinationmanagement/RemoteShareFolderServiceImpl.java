package com.ca.mimenex.edge.app.base.webservice.destinationmanagement;

import com.ca.mimenex.edge.app.base.util.CommonUtil;
import com.ca.mimenex.edge.app.base.webservice.IRemoteShareFolderService;
import standin.CifsShareHost;

import java.nio.file.Paths;

/**
 * Opens shares through the share stand-in (stubs/), which answers from the shares file the
 * setting cifs.shares.file names.
 */
public class RemoteShareFolderServiceImpl implements IRemoteShareFolderService {

    @Override
    public long validateCIFS(String path, String domain, String username, String password, boolean createFolder) {
        return new CifsShareHost(Paths.get(CommonUtil.getSetting("cifs.shares.file"))).open(path, domain, username, password);
    }
}
