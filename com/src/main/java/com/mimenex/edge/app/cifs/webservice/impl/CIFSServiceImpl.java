/*
 * Manages CIFS share nodes for the service layer. It checks input and checks reachability through
 * the gateway's remote share folder service, then adds, updates, removes and lists nodes through
 * the CIFS DAO. Each write runs in a transaction on EntityManagerHelper and closes the entity
 * manager in its finally block. Passwords and node UUIDs are stored encrypted, and the list and
 * lookup methods return new nodes built by constructReturnNode with those values decrypted.
 */
package com.mimenex.edge.app.cifs.webservice.impl;

import com.mimenex.edge.app.base.dao.support.DataPage;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.mimenex.edge.app.cifs.ICIFSService;
import com.mimenex.edge.app.cifs.dao.CIFSDaoImpl;
import com.mimenex.edge.app.cifs.dao.ICIFSDao;
import com.mimenex.edge.app.cifs.model.CIFSNode;
import com.ca.mimenex.edge.app.base.webservice.contract.common.StringUtil;
import com.ca.mimenex.edge.app.base.appdaos.EdgeConnectInfo;
import com.ca.mimenex.edge.app.base.common.EdgeCommonUtil;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceErrorCode;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFaultBean;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.IRemoteShareFolderService;
import org.apache.commons.collections.CollectionUtils;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.gateway.GatewayId;
import com.ca.mimenex.edge.app.base.webservice.contract.node.HostType;
import com.ca.mimenex.edge.app.base.webservice.contract.node.NodeManagedStatus;
import com.ca.mimenex.edge.app.base.webservice.contract.node.ProtectionType;
import com.ca.mimenex.edge.app.base.webservice.destinationmanagement.IRemoteShareFolderServiceFactory;
import com.ca.mimenex.edge.app.base.webservice.gateway.EntityType;
import com.ca.mimenex.edge.app.base.webservice.gateway.IEdgeGatewayLocalService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class CIFSServiceImpl implements ICIFSService{

    private static Logger logger = Logger.getLogger(CIFSServiceImpl.class);
    
    /**
     * Both collaborators come from factories when the service is constructed, and every method
     * shares them.
     */
    private ICIFSDao cifsDao = DaoFactory.getJPADao(CIFSDaoImpl.class);
    private IEdgeGatewayLocalService gatewayService = EdgeFactory.getBean(IEdgeGatewayLocalService.class);

    /**
     * Adds a node with two writes in one transaction. A bare row is saved first so that it gets a
     * host id, then connection details keyed to that id are attached and saved, and the node is
     * bound to its gateway. Errors from checkNode reach the caller unchanged, because that check
     * runs before the transaction; any later exception rolls back and becomes CIFS_NODE_ADD_FAIL.
     */
    @Override
    public CIFSNode addCIFSNode(CIFSNode node) throws EdgeServiceFault {
        checkNode(node);
        logger.info("Prepare to add CIFS node, the hostname is " + node.getRhostname() + " the username is " + node.getUsername());
        try {
            EntityManagerHelper.beginTransaction();
            //pre-insert node into DB to get host id
            CIFSNode preInsertNode = new CIFSNode();
            preInsertNode.setRhostname(node.getRhostname());
            preInsertNode.setLastupdated(new Date());
            preInsertNode.setRhostType(HostType.EDGE_NODE_CIFS.getValue());
            preInsertNode.setIsVisible(1);
            preInsertNode.setProtectionTypeBitmap(ProtectionType.WIN_D2D.getValue());
            cifsDao.save(preInsertNode);
            // Flushing pushes the insert to the database now, so the rhostid read just below is
            // already set.
            EntityManagerHelper.getEntityManager().flush();
            //bind the user and password to it and generate UUID
            EdgeConnectInfo connectionInfo = new EdgeConnectInfo();
            connectionInfo.setHostid(preInsertNode.getRhostid());
            connectionInfo.setUsername(node.getUsername());
            connectionInfo.setPassword(DaoFactory.getEncrypt().encryptString(node.getPassword()));
            connectionInfo.setManaged(NodeManagedStatus.Managed.ordinal());
            GatewayEntity gatewayEntity = gatewayService.getGatewayById(new GatewayId(node.getGatewayId()));
            // The UUID is generated from the hostname joined with the gateway's UUID. A null
            // result is thrown as an exception, so the catch block rolls back the pre-inserted
            // row.
            String uuid = EdgeCommonUtil.generateGuid(node.getRhostname() + gatewayEntity.getUuid());
            if (uuid == null) {
                throw new Exception("Generate node uuid failed.");
            }
            connectionInfo.setUuid(DaoFactory.getEncrypt().encryptString(uuid));
            preInsertNode.setConnectionInfo(connectionInfo);
            //insert node info, including node stored data and node connected info
            cifsDao.addOrUpdate(preInsertNode);
            logger.info("Save CIFS node successfully, and the host id is " + preInsertNode.getRhostid() + ", next, bind gateway info");
            //bind this node to selected gateway
            gatewayService.bindEntity(new GatewayId(node.getGatewayId()), preInsertNode.getRhostid(), EntityType.Node);
             
            logger.info("Finished bind gateway info");
            EntityManagerHelper.commitTransaction();
            
            return constructReturnNode(node.getGatewayId(), preInsertNode);
            
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            EntityManagerHelper.rollbackTransaction();
            throw new EdgeServiceFault(new EdgeServiceFaultBean(EdgeServiceErrorCode.CIFS_NODE_ADD_FAIL));
        }finally{
            EntityManagerHelper.closeEntityManager();
        }
    }

    /**
     * Loads the stored node by rhostid and overwrites its hostname, username and re-encrypted
     * password; the stored UUID and gateway binding are left as they were. For an unknown id,
     * findById gives null, so the next line throws, and the failure is reported as
     * CIFS_NODE_UPDATE_FAIL after rollback.
     */
    @Override
    public CIFSNode updateCIFSNode(CIFSNode node) throws EdgeServiceFault {
        checkNode(node);
        try {
            EntityManagerHelper.beginTransaction();
            CIFSNode databaseNode =  cifsDao.findById(node.getRhostid());
            databaseNode.setRhostname(node.getRhostname());
            databaseNode.setLastupdated(new Date());
            EdgeConnectInfo connectionInfo = databaseNode.getConnectionInfo();
            connectionInfo.setHostid(databaseNode.getRhostid());
            connectionInfo.setUsername(node.getUsername());
            connectionInfo.setPassword(DaoFactory.getEncrypt().encryptString(node.getPassword()));
            cifsDao.addOrUpdate(databaseNode);
            logger.info("Update CIFS node successfully, and the host id is " + databaseNode.getRhostid());
            EntityManagerHelper.commitTransaction();
            return constructReturnNode(node.getGatewayId(), databaseNode);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            EntityManagerHelper.rollbackTransaction();
            throw new EdgeServiceFault(new EdgeServiceFaultBean(EdgeServiceErrorCode.CIFS_NODE_UPDATE_FAIL));
        }finally{
            EntityManagerHelper.closeEntityManager();
        }
    }
    
    /**
     * Builds a new node to return in place of the stored entity, with the password and UUID
     * decrypted and set both on the node and on a fresh connection info. The gateway id comes from
     * the argument, not from the stored node, and the stored node must carry connection info or
     * this throws.
     */
    private CIFSNode constructReturnNode(int gatewayId, CIFSNode node){
        CIFSNode returnNode = new CIFSNode();
        EdgeConnectInfo connectionInfo = new EdgeConnectInfo();
        returnNode.setConnectionInfo(connectionInfo);
        returnNode.setRhostname(node.getRhostname());
        returnNode.setGatewayId(gatewayId);
        returnNode.setRhostid(node.getRhostid());
        String username = node.getConnectionInfo().getUsername();
        String password = DaoFactory.getEncrypt().decryptString(node.getConnectionInfo().getPassword());
        String uuid = DaoFactory.getEncrypt().decryptString(node.getConnectionInfo().getUuid());
        returnNode.setUsername(username);
        returnNode.setPassword(password);
        returnNode.setD2DUUID(uuid);
        connectionInfo.setUsername(username);
        connectionInfo.setPassword(password);
        connectionInfo.setUuid(uuid);
        returnNode.setRhostType(HostType.EDGE_NODE_CIFS.getValue());
        returnNode.setIsVisible(1);
        returnNode.setProtectionTypeBitmap(ProtectionType.WIN_D2D.getValue());
        return returnNode;
    }

    /**
     * Chooses between add and update by first looking up stored nodes with the same gateway id and
     * hostname; the first match decides.
     */
    @Override
    public CIFSNode addOrUpdateCIFSNode(CIFSNode node) throws EdgeServiceFault {
        if (StringUtil.isEmptyOrNull(node.getRhostname())){
            throw new IllegalArgumentException("CIFS node's hostname must not be null");
        }
        
        if (node.getGatewayId() <= 0){
            throw new IllegalArgumentException("invalid gateway id");
        }
        /**
         * If the cifs path has already added into database, update is not allowed
         */
        List<CIFSNode> nodeList = findCIFSNodes(node.getGatewayId(), node.getRhostname());
        // Example: an incoming id of 0 whose hostname is stored with id 7 takes id 7 and becomes
        // an update. An incoming id of 5 against stored id 7 is refused with
        // CIFS_NODE_UPDATE_FAIL, because that path already belongs to another node.
        if (nodeList != null && nodeList.size() > 0){
            if (node.getRhostid() == 0){
                node.setRhostid(nodeList.get(0).getRhostid());
            }else if(node.getRhostid() != nodeList.get(0).getRhostid()){
                logger.error("Can not update node the the new path, becasue the path has already added in DB, node name: " + node.getRhostname());
                throw new EdgeServiceFault(new EdgeServiceFaultBean(EdgeServiceErrorCode.CIFS_NODE_UPDATE_FAIL));
            }
        }
        CIFSNode returnNode = null;
        try{
            EntityManagerHelper.beginTransaction();
        // Any positive id goes to updateCIFSNode, whether the caller sent it or it was adopted
        // above; id 0 with no match goes to addCIFSNode. Both of those also begin, commit and
        // close on EntityManagerHelper themselves.
        if (node.getRhostid() > 0){
            logger.info("node exists, do update operation for " + node.getRhostname());
            returnNode = updateCIFSNode(node);
        }else{
            logger.info("node doesn't exists, do insert operation for " + node.getRhostname());
            returnNode = addCIFSNode(node);
        }
        EntityManagerHelper.commitTransaction();
        return returnNode;
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            EntityManagerHelper.rollbackTransaction();
            // Faults raised by add or update, including validation failures, pass through
            // unchanged; other exceptions become CIFS_NODE_UPDATE_FAIL.
            if(e instanceof EdgeServiceFault){
                throw (EdgeServiceFault)e;
            }
            throw new EdgeServiceFault(new EdgeServiceFaultBean(EdgeServiceErrorCode.CIFS_NODE_UPDATE_FAIL));
        }finally{
            EntityManagerHelper.closeEntityManager();
        }
    }

    /**
     * Returns true only when findById gives null after the delete has committed. A failing delete
     * is logged and rolled back and yields false rather than an exception; only an id of zero or
     * below throws.
     */
    @Override
    public boolean removeCIFSNode(int id) throws EdgeServiceFault {
        logger.info("Pre-delete CIFS node which id is " + id);
        if (id <= 0){
            throw new IllegalArgumentException("invalid id parameter: " + id);
        }
        boolean result = false;
        try{
            EntityManagerHelper.beginTransaction();
            cifsDao.deleteById(id);
            EntityManagerHelper.commitTransaction();
            
            result = (cifsDao.findById(id) == null);
            
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            EntityManagerHelper.rollbackTransaction();
        }finally{
            EntityManagerHelper.closeEntityManager();
        }
        return result;
    }

    /**
     * Asks the remote share folder service of the node's gateway to check the share with the given
     * credentials, and a status of 0 counts as usable. A username such as CORP\alice is split into
     * domain CORP and user alice; a name without a backslash is sent with an empty domain.
     */
    @Override
    public boolean validateCIFSNode(CIFSNode cifsNode) throws EdgeServiceFault {
        checkBasicInfo(cifsNode);
        String domain = "";
        String username = cifsNode.getUsername();
        if (username.contains("\\")){
            domain = username.split("\\\\")[0];
            username = username.split("\\\\")[1];
        }
        IRemoteShareFolderServiceFactory remoteShareFolderServiceFactory = EdgeFactory.getBean(IRemoteShareFolderServiceFactory.class); 
        IRemoteShareFolderService remoteShareFolderService = remoteShareFolderServiceFactory.createRemoteShareFolderService(new GatewayId(cifsNode.getGatewayId()));
        return remoteShareFolderService.validateCIFS(cifsNode.getRhostname(), domain, username, cifsNode.getPassword(), false) == 0L;
    }

    @Override
    public boolean isCIFSNodeExists(int gatewayId, String hostname) throws EdgeServiceFault {
        List<CIFSNode> nodes = findCIFSNodes(gatewayId, hostname);
        return (nodes != null && nodes.size() > 0);
    }

    @Override
    public List<CIFSNode> findCIFSNodes(int gatewayId, String hostname) throws EdgeServiceFault {
        if (StringUtil.isEmptyOrNull(hostname)){
            throw new IllegalArgumentException("CIFS node's hostname must not be null");
        }
        // A match needs the gateway id, the hostname and the CIFS host type together. Each match
        // becomes a decrypted copy, and a null from the DAO is returned as null, not as an empty
        // list.
        List<CIFSNode> databaseNodes = cifsDao.findByHostnameAndHostType(gatewayId, hostname, HostType.EDGE_NODE_CIFS.getValue());
        List<CIFSNode> resultList = null;
        if (databaseNodes != null){
            resultList = new ArrayList<CIFSNode>();
            for(CIFSNode node : databaseNodes){
                resultList.add(constructReturnNode(gatewayId, node));
            }
        }
        return resultList;
    }
    
    /**
     * Rejects a missing hostname, username or password, or a gateway id of zero or below, with
     * IllegalArgumentException before any database or remote work.
     */
    private void checkBasicInfo(CIFSNode node) throws EdgeServiceFault{
        if (StringUtil.isEmptyOrNull(node.getRhostname())){
            throw new IllegalArgumentException("CIFS node's hostname must not be null");
        }
        
        if (StringUtil.isEmptyOrNull(node.getUsername())){
            throw new IllegalArgumentException("CIFS node's username must not be null");
        }
        
        if (StringUtil.isEmptyOrNull(node.getPassword())){
            throw new IllegalArgumentException("CIFS node's password must not be null");
        }
        
        if (node.getGatewayId() <= 0){
            throw new IllegalArgumentException("invalid gateway id");
        }
    }
    
    /**
     * Add and update both start here, so an unreachable share fails with CIFS_NODE_VALIDATE_FAIL
     * before any transaction opens.
     */
    private void checkNode(CIFSNode node) throws EdgeServiceFault{
        checkBasicInfo(node);
        logger.info("Validate this CIFS node is available or not");
        if (!validateCIFSNode(node)){
            logger.warn("CIFS node " + node.getRhostname() + " is unavailable");
            throw new EdgeServiceFault(new EdgeServiceFaultBean(EdgeServiceErrorCode.CIFS_NODE_VALIDATE_FAIL));
        }
    }

    @Override
    public CIFSNode findCIFSNode(int id) throws EdgeServiceFault {
        if (id <= 0){
            throw new IllegalArgumentException("invalid cifs node id");
        }
        // This copy takes its gateway id from the stored node, while the list methods pass in the
        // gateway id they were given or looked up.
        CIFSNode node = cifsDao.findById(id);
        // An unknown id gives null.
        return node == null ? null : constructReturnNode(node.getGatewayId(), node);
    }

    /**
     * Turns a one-based page number into a row offset, so page 3 of size 10 starts at row 20. The
     * path is matched as a substring of hostnames on all gateways, and the page holds DAO entities
     * as loaded, with no decrypted copies.
     */
    @Override
    public DataPage<CIFSNode> pagingCIFSNodes(String path, int pageNo, int pageSize) throws EdgeServiceFault {
        if (pageNo < 1){
            throw new IllegalArgumentException("pageNo begin with 1");
        }
        if (pageSize <= 0){
            throw new IllegalArgumentException("page size must greater than 0");
        }
        return cifsDao.findByHostname(path, (pageNo - 1) * pageSize, pageSize);
    }

    @Override
    public List<CIFSNode> findAllCIFSNodes(int gatewayId) throws EdgeServiceFault {
        
        // Always returns a list, which is empty when the DAO gives null or nothing.
        List<CIFSNode> nodes = cifsDao.findByGatewayId(gatewayId);
        List<CIFSNode> returnList = new ArrayList<CIFSNode>();
        if (CollectionUtils.isNotEmpty(nodes)) {
            for (CIFSNode node : nodes) {
                returnList.add(constructReturnNode(gatewayId, node));
            }
        }
        return returnList;
    }
    
    @Override
    public List<CIFSNode> findCIFSNodesbyIds(List<Integer> Ids) throws EdgeServiceFault {
        List<CIFSNode> nodes = cifsDao.findByIds(Ids);
        List<CIFSNode> returnList = new ArrayList<CIFSNode>();
        if (CollectionUtils.isNotEmpty(nodes)) {
            for (CIFSNode node : nodes) {
                // Each node's gateway is looked up from its host id, because the ids given may
                // belong to different gateways; this costs one lookup per node.
                int gatewayId = gatewayService.getGatewayByHostId(node.getRhostid()).getId().getRecordId();
                returnList.add(constructReturnNode(gatewayId, node));
            }
        }
        return returnList;
    }

}
