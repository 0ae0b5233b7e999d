/*
 * Looks up nodes and their stored connection data, checks VM nodes against their vSphere binding,
 * and writes activity-log entries about nodes. Connection UUIDs and passwords are stored
 * encrypted: getNode encrypts the given uuid to query by it, and values read back are decrypted
 * through DaoFactory.getEncrypt(). Log entries go through ActivityLogServiceImpl, which commits
 * them itself unless the caller already has a transaction open.
 */
package com.ca.mimenex.edge.app.base.webservice.node;

import com.ca.mimenex.edge.app.base.appdaos.EdgeConnectInfo;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.webservice.IActivityLogService;
import com.ca.mimenex.edge.app.base.webservice.INodeService;

import com.ca.mimenex.edge.app.base.webservice.contract.log.ActivityLog;
import com.ca.mimenex.edge.app.base.webservice.contract.log.Module;
import com.ca.mimenex.edge.app.base.webservice.contract.log.Severity;
import com.ca.mimenex.edge.app.base.webservice.contract.node.Node;
import com.ca.mimenex.edge.app.base.webservice.contract.node.NodeDetail;
import com.ca.mimenex.edge.app.base.webservice.contract.node.SessionPassword;
import com.ca.mimenex.edge.app.base.webservice.log.ActivityLogServiceImpl;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.TypedQuery;

import org.apache.log4j.Logger;

public class NodeServiceImpl implements INodeService {

    private static final Logger logger = Logger.getLogger(NodeServiceImpl.class);

    /**
     * One log service per node service instance; its addLog joins the caller's transaction when
     * one is active.
     */
    private IActivityLogService activityLogService = new ActivityLogServiceImpl();

    /**
     * Compares against the stored uuid, which is encrypted; the parameter is encrypted to match
     * it.
     */
    private static final String FIND_BY_UUID = "SELECT h FROM EdgeHost h WHERE h.connectionInfo.uuid = :uuid";

    @Override
    public EdgeHost getNode(String uuid) {
        TypedQuery<EdgeHost> query = EntityManagerHelper.getEntityManager().createQuery(FIND_BY_UUID, EdgeHost.class);
        // A match needs encryptString to produce exactly the stored value for the same uuid.
        query.setParameter("uuid", DaoFactory.getEncrypt().encryptString(uuid));
        // Only running the query is wrapped in the transaction; the query itself was built on the
        // thread's entity manager just before.
        List<EdgeHost> nodes = EntityManagerHelper.inTransaction(query::getResultList);
        if (nodes.isEmpty()) {
            return null;
        }
        // If several nodes match, only the first is used.
        EdgeHost node = nodes.get(0);
        EdgeConnectInfo connectionInfo = node.getConnectionInfo();
        node.setUsername(connectionInfo.getUsername());
        node.setPassword(DaoFactory.getEncrypt().decryptString(connectionInfo.getPassword()));
        // The plain uuid the caller passed is set, not the encrypted stored one.
        node.setD2DUUID(uuid);
        node.setAuthUUID(connectionInfo.getAuthUuid());
        return node;
    }

    private static final String SESSION_PASSWORDS = "SELECT password FROM as_edge_session_password WHERE hostId = ?1";

    /** The node's details, or null when there is no such node. */
    public NodeDetail getNodeDetailInformation(int hostId) {
        // find returns null for an unknown id, which is turned into a null result below.
        EdgeHost host = EntityManagerHelper.inTransaction(() -> EntityManagerHelper.getEntityManager().find(EdgeHost.class, hostId));
        if (host == null) {
            return null;
        }
        NodeDetail detail = new NodeDetail();
        // A node without connection info still gets a detail object, just without a D2D UUID.
        if (host.getConnectionInfo() != null) {
            detail.setD2DUUID(DaoFactory.getEncrypt().decryptString(host.getConnectionInfo().getUuid()));
        }
        return detail;
    }

    /** The passwords of the node's backup sessions (stored encrypted), in the order stored. */
    public List<SessionPassword> getSessionPasswordForHost(int hostId) {
        List<?> rows = EntityManagerHelper.inTransaction(
                () -> EntityManagerHelper.getEntityManager().createNativeQuery(SESSION_PASSWORDS).setParameter(1, hostId).getResultList());
        List<SessionPassword> passwords = new ArrayList<SessionPassword>();
        for (Object row : rows) {
            SessionPassword password = new SessionPassword();
            // Each row is a single password column, cast to String and decrypted.
            password.setPassword(DaoFactory.getEncrypt().decryptString((String) row));
            passwords.add(password);
        }
        return passwords;
    }

    /** A VM node passes when it is bound to a vSphere VM entity; no hypervisor is asked. */
    @Override
    public void verifyVMs(int[] vmNodeIds) {
        // A new ESX service per call; each id is looked up in its own transaction.
        NodeEsxServiceImpl esxService = new NodeEsxServiceImpl();
        for (int id : vmNodeIds) {
            // The result is only logged. Nothing is thrown or returned, so callers cannot tell
            // which nodes failed.
            if (esxService.getEsxIdByHostId(id) == 0) {
                logger.warn("verifyVMs: node " + id + " is not bound to a vSphere VM");
            } else {
                logger.info("verifyVMs: node " + id + " verified");
            }
        }
    }

    /** Writes an activity-log entry about the node. */
    public void generateLog(Severity severity, Node node, String message, Module module) {
        ActivityLog log = new ActivityLog();
        log.setSeverity(severity);
        log.setModule(module);
        // The entry takes its host id and name from the node, so node must not be null.
        log.setHostId(node.getId());
        log.setNodeName(node.getHostname());
        log.setMessage(message);
        log.setTime(new Date());
        // Commits on its own unless the caller already has a transaction active.
        activityLogService.addLog(log);
    }
}
