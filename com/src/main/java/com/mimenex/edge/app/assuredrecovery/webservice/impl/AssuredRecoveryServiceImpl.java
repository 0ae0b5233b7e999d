/*
 * Forwards assured recovery requests from the edge server to remote agent services through
 * connections opened by the injected connection factory. The per-node methods open an
 * AssuredRecoveryConnection for a node id inside try-with-resources, call the matching remote
 * method and hand back its result. The plan-based start resolves the plan's nodes, chooses which
 * UUID identifies each node, finds the Windows and Linux proxies assigned to the task, and
 * dispatches to each of them. Plan starts and cancels record their outcome through
 * writeActivityLog, which catches its own failures.
 */
package com.mimenex.edge.app.assuredrecovery.webservice.impl;

import com.mimenex.edge.app.assuredrecovery.webservice.IAssuredRecoveryService;
import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryJobScript;
import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryNode;
import com.ca.arcflash.instantvm.SARJobScript.SessionFilter;
import com.ca.arcflash.webservice.data.FlashJobMonitor;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.appdaos.NodePlanRoleMap;
import com.ca.mimenex.edge.app.base.common.connection.AssuredRecoveryConnection;
import com.ca.mimenex.edge.app.base.common.connection.IConnectionFactory;
import com.ca.mimenex.edge.app.base.common.connection.LinuxD2DConnection;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.util.EdgeCMWebServiceMessages;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.IActivityLogService;
import com.ca.mimenex.edge.app.base.webservice.INodeService;
import com.ca.mimenex.edge.app.base.webservice.contract.common.D2DRole;
import com.ca.mimenex.edge.app.base.webservice.contract.common.Utils;
import com.ca.mimenex.edge.app.base.webservice.contract.log.ActivityLog;
import com.ca.mimenex.edge.app.base.webservice.contract.log.Module;
import com.ca.mimenex.edge.app.base.webservice.contract.log.Severity;
import com.ca.mimenex.edge.app.base.webservice.contract.node.Node;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.BackupPolicy;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanTaskType;
import com.ca.mimenex.edge.app.base.webservice.log.ActivityLogServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.node.NodeServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.policymanagement.PolicyManagementServiceImpl;
import com.ca.mimenex.linuximaging.webservice.ILinuximagingService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class AssuredRecoveryServiceImpl implements IAssuredRecoveryService
{
	/**
	 * Policy lookups used only by startAssuredRecoveryFromPlan, for the plan's nodes, name, policy
	 * details and proxy role map.
	 */
	private PolicyManagementServiceImpl policyService = PolicyManagementServiceImpl.getInstance();
    private static final Logger logger = Logger.getLogger(AssuredRecoveryServiceImpl.class);
    /**
     * Obtained from the EdgeFactory bean lookup when the instance is created; every remote call in
     * this class goes through a connection it creates.
     */
    private IConnectionFactory connectionFactory = EdgeFactory.getBean(IConnectionFactory.class);
    /**
     * Written to only from writeActivityLog.
     */
    private IActivityLogService activityLogService = new ActivityLogServiceImpl();
    
    @Override
    public List<String> startAssuredRecovery( int nodeId, AssuredRecoveryJobScript jobScript) throws EdgeServiceFault
    {
    	// A fresh node service per call, used only to load stored credentials for each assured
    	// recovery node.
    	INodeService nodeService = new NodeServiceImpl();
    	logger.info("Begin to start assured recovery job");
        logger.info("plan global uuid is " + jobScript.getPlanGlobalUUID());
        logger.info("plan uuid is " + jobScript.getPlanUUID());
        logger.info("node id is " + nodeId);
        
        if (logger.isDebugEnabled()){
    		logger.debug("plan name is " + jobScript.getPlanName());
    		logger.debug("plan state is " + jobScript.getPlanState());
        }
        
        List<String> jobUUIDs = new ArrayList<String>();
        
		// Each node in the script gets its password and auth id from the stored host record. The
		// caller's jobScript is changed in place before it is sent, so the remote side receives
		// the credentials.
		List<AssuredRecoveryNode> assuredRecoveryNodes = jobScript.getArNodes();
		for (AssuredRecoveryNode node : assuredRecoveryNodes)
		{
			EdgeHost nodeHost = nodeService.getNode(node.getNodeUUID());
			if(nodeHost == null){
				// One unknown node aborts the whole start before any connection is opened, so no
				// partial job is submitted.
				throw new IllegalStateException("node: " + node.getNodeName() + " cannot find in database");
			}
			node.setPassword(nodeHost.getPassword());
			node.setNodeAuthID(nodeHost.getAuthUUID());
		}
        
        
        // The connection targets nodeId, not the nodes in the script. Try-with-resources closes it
        // even when the remote call throws, and that exception reaches the caller.
        try(AssuredRecoveryConnection connection = connectionFactory.createAssuredRecoveryConnection(nodeId))
        {
	        com.ca.arcflash.webservice.IAssuredRecoveryService service = connection.getService();
	        // Replaces the empty list with the remote result, which may be null; the null check
	        // below guards the debug loop, and the caller can still receive null.
	        jobUUIDs = service.startAssuredRecovery(jobScript);
        }
        if (logger.isDebugEnabled() && jobUUIDs != null){
        	for (String jobUUID : jobUUIDs){
				logger.debug("job UUID is " + jobUUID);
			}
        }
        

        logger.info("End to start assured recovery job");
        return jobUUIDs;
    }

	@Override
	public long stopAssuredRecovery(
			int nodeId, String assuredRecoveryJobUUID )	throws EdgeServiceFault 
	{
		logger.info("Begin to stop assured recovery job");
        logger.info("job UUID is " + assuredRecoveryJobUUID);
        logger.info("node id is " + nodeId);
        // Overwritten by the remote result whenever the call returns normally; if the connection
        // or the call throws, the exception propagates instead.
        long result = -1;
        try(AssuredRecoveryConnection connection = connectionFactory.createAssuredRecoveryConnection(nodeId))
        {
	        com.ca.arcflash.webservice.IAssuredRecoveryService service = connection.getService();
	        result = service.stopAssuredRecovery(assuredRecoveryJobUUID);
	        logger.info("the result value is " + result);
        }
        logger.info("End to stop assured recovery job");
        return result;
	}

	@Override
	public List<FlashJobMonitor> getAssuredRecoveryJobMonitor(int serverId) throws EdgeServiceFault 
	{
	     logger.debug("[D2D][Windows]getAssuredRecoveryJobMonitor() serverId: " +serverId);
	        try
	        {
	            // The nested try lets the outer catch see failures from both opening the
	            // connection and the remote call. Rethrowing the caught exception unchanged keeps
	            // the declared EdgeServiceFault signature through Java's precise rethrow.
	            try(AssuredRecoveryConnection server = connectionFactory.createAssuredRecoveryConnection(serverId) ) 
	            {
	            	logger.debug("[D2D][Windows]getAssuredRecoveryJobMonitor() begin connect serverId: " +serverId);
	                com.ca.arcflash.webservice.IAssuredRecoveryService  service =server.getService();
	                logger.debug("[D2D][Windows]getAssuredRecoveryJobMonitor() end connect serverId: " +serverId);
	                // Passes null as the only argument and returns the list as received, possibly
	                // null.
	                List<FlashJobMonitor> monitors = service.getArJobMonitors(null);
	                logger.debug("[D2D][Windows]getAssuredRecoveryJobMonitor() getArJobMonitors size: " + (monitors == null ? "monitors==null" :monitors.size()));
	                return monitors;
	            }
	        }
	        catch(Exception e)
	        {
	            logger.debug("[D2D][Windows]failed to queryAssuredRecovery() " + e.getMessage());
	            throw e;
	        }
	        
	}
	@Override
    public void startAssuredRecoveryFromPlan(int policyId, String taskUUID, SessionFilter sessionFilter) throws EdgeServiceFault 
    {
    	// The nodes, name and policy details are all looked up by policyId. Missing policy details
    	// end the call with only an error log: no activity log entry and no exception.
    	List<Node> nodesList = policyService.getNodesByPolicy(policyId);
        String policyName = policyService.getEdgePolicyName(policyId);
        BackupPolicy backupPolicy = policyService.getPolicyInfo(policyId, false);
        if (backupPolicy == null)
        {
            logger.error("[startAssuredRecoveryFromPlan] getPolicyInfo is null policyId=" + policyId);
            return;
        }
        
        // A content flag carrying the WindowsVMBackup bit marks a VM backup plan, so each node is
        // identified by its VM instance UUID; otherwise its D2D UUID is used. Every node in the
        // plan is added either way.
        boolean isHbbuPlan = false;
        if (Utils.hasBit(backupPolicy.getContentFlag(), PlanTaskType.WindowsVMBackup))
        {
            isHbbuPlan = true;
        }
        List<String> nodeUUIDS = new ArrayList<String>();
        for(Node node : nodesList)
        {
            if ( isHbbuPlan )
            {
                nodeUUIDS.add(node.getVmInstanceUUID());
            } 
            else
            {
                nodeUUIDS.add(node.getD2DUUID());
            }
        }
        
        // Proxies come from the task's role map. If several entries share a role, the last one
        // wins, and an id of 0 means no proxy of that kind was found.
        List<NodePlanRoleMap> proxyList = policyService.getProxyListByTaskUuid(taskUUID);
        if (proxyList != null && proxyList.size() > 0)
        {
            int winProxyId = 0;
            int linuxProxyId = 0;
            for (NodePlanRoleMap proxyNode : proxyList)
            {
                if (proxyNode.getRole() == D2DRole.ASSURED_RECOVERY_WINDOWS.getValue())
                {
                    winProxyId = proxyNode.getNodeId();
                }
                else if (proxyNode.getRole() == D2DRole.ASSURED_RECOVERY_LINUX.getValue())
                {
                    linuxProxyId = proxyNode.getNodeId();
                }
            }
            logger.info("startAssuredRecoveryFromPlan "  + " winProxyId=" + winProxyId + " linuxProxyId=" + linuxProxyId + " isHbbuPlan=" + isHbbuPlan + " nodeUUIDS=" + (nodeUUIDS==null?"null":nodeUUIDS));
            
            // The Windows proxy receives the node UUID list and the session filter. The Linux
            // proxy below receives the policy id, task UUID and a date instead, never the node
            // UUIDs.
            if (winProxyId > 0)
            {
                try (AssuredRecoveryConnection server = connectionFactory.createAssuredRecoveryConnection(winProxyId))
                {
                    logger.info("[D2D]startAssuredRecoveryFromPlan() begin connect winProxyId: " + winProxyId);
                    com.ca.arcflash.webservice.IAssuredRecoveryService service = server.getService();
                    logger.info("[D2D]startAssuredRecoveryFromPlan() end connect winProxyId: " + winProxyId);
                    service.startAssuredRecoveryFromPlan(nodeUUIDS, taskUUID, sessionFilter);
                    logger.info("[D2D]startAssuredRecoveryFromPlan() end ");
                } 
                catch (Exception e)
                {
                    // Logs the failure, writes an error activity entry and rethrows. The Linux
                    // proxy is then never tried and no success entry is written.
                    logger.error("[D2D] failed to queryAssuredRecovery() " + e.getMessage());
                    String message = EdgeCMWebServiceMessages.getMessage("startAssuredRecoveryTestJobForPlanFailed", policyName, e.getMessage());
                    this.writeActivityLog(Module.assuredRecoveryTestJob, Severity.Error, message);
                    throw e;
                }
            }
            if (linuxProxyId > 0)
            {
                try (LinuxD2DConnection server = connectionFactory.createLinuxD2DConnection(linuxProxyId))
                {
                    logger.info("[LinuxD2D]startAssuredRecoveryFromPlan() begin connect linuxProxyId: " + linuxProxyId);
                    ILinuximagingService service = server.getService();
                    Date laterThanDate = null;
                    // Session time group 1 leaves the date null. Any other value turns
                    // getLaterThanTime into a Date, read as milliseconds since the epoch.
                    // sessionFilter is dereferenced here, so a Linux proxy needs a non-null
                    // filter.
                    if (sessionFilter.getSessionTimeGroup() != 1)
                    {
                        laterThanDate = new Date(sessionFilter.getLaterThanTime());
                    }
                    logger.info("[LinuxD2D]startAssuredRecoveryFromPlan() end connect linuxProxyId: " + linuxProxyId + " policyId=" + policyId + " taskUUID=" + taskUUID + " laterThanDate=" + laterThanDate);
                    // The return code is only logged; it does not change the outcome.
                    int ret = service.runArJobWithDate(policyId, taskUUID, laterThanDate);
                    logger.info("[LinuxD2D]runArJobWithDate() end ret=" + ret);
                } 
                catch (Exception e)
                {
                    // Same handling as the Windows branch: an error activity entry and a rethrow,
                    // which skips the success entry.
                    logger.error("[LinuxD2D] failed to queryAssuredRecovery() " + e.getMessage());
                    String message = EdgeCMWebServiceMessages.getMessage("startAssuredRecoveryTestJobForPlanFailed", policyName, e.getMessage());
                    this.writeActivityLog(Module.assuredRecoveryTestJob, Severity.Error, message);
                    throw e;
                }
            }
            
            // Written whenever the proxy list is non-empty and no exception occurred, including
            // when no entry matched either role and nothing was started.
            String message = EdgeCMWebServiceMessages.getMessage("startAssuredRecoveryTestJobForPlanSuccessfully", policyName);
            this.writeActivityLog(Module.assuredRecoveryTestJob, Severity.Information, message);
        }
        else
        {
            // Reached for a null or empty proxy list. Only an error log is written, with no
            // activity entry and no exception.
            logger.error("[startAssuredRecoveryFromPlan] getProxyListByTaskUuid is null taskUUID=" + taskUUID);
        }
    }
	
	/**
	 * Builds a log entry with job id 0, host id 0, an empty node name and the current time. Any
	 * failure in addLog is logged and swallowed, so a logging problem never replaces the caller's
	 * result or rethrown exception.
	 */
	private void writeActivityLog(Module module, Severity severity, String log)
    {
        try
        {
            ActivityLog activityLog = new ActivityLog();
            activityLog.setJobId(0);
            activityLog.setModule(module);
            activityLog.setSeverity(severity);
            activityLog.setHostId(0);
            activityLog.setNodeName("");
            activityLog.setMessage(log);
            activityLog.setTime(new Date());
            activityLogService.addLog(activityLog);
        } 
        catch (Exception e)
        {
            logger.error("Error writting activity log. Severity: " + severity + ", Message: " + log, e);
        }
    }

    @Override
    public void cancelArJob(FlashJobMonitor job) throws EdgeServiceFault
    {
        // A null job and a zero running server id both return quietly after an error log, with no
        // activity entry and no exception.
        if (job == null)
        {
            logger.error("cancelArJob jobMonitor==null");
            return;
        }
        
        // The running server id is the proxy that executes the job, so the cancel goes to that
        // proxy, not to the job's node.
        int winProxyId = job.getRunningServerId();
        if (winProxyId == 0)
        {
            logger.error("cancelArJob winProxyId=0 nodeID=" + job.getNodeId() + " nodeUUID=" + job.getD2dUuid());
            return;
        }
        
        try (AssuredRecoveryConnection server = connectionFactory.createAssuredRecoveryConnection(winProxyId))
        {
            logger.info("cancelArJob winProxyId=" + winProxyId + " JobUUID()=" + job.getJobUUID());
            // The return code is only logged; success is judged only by the absence of an
            // exception.
            long ret = server.getService().cancelArJob(job.getJobUUID(), 0);
            logger.info("cancelArJob winProxyId=" + winProxyId + " JobUUID()=" + job.getJobUUID() + " ret=" + ret);
        }
        catch(Exception e)
        {
            logger.error("cancelArJob failed " + e.getMessage());
            // Rethrowing skips the success activity entry below.
            throw e;
        }
        
        // Written only after the connection has closed without an exception.
        String message = EdgeCMWebServiceMessages.getMessage("assuredRecoveryTestJobCanceledSuccessfully");
        this.writeActivityLog(Module.assuredRecoveryTestJob, Severity.Information, message);
    }
}
