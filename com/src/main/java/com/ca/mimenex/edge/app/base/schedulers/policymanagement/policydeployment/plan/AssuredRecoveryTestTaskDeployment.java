/*
 * Deploys and removes one assured recovery test task of a plan on the Windows and Linux proxy
 * servers named in its configuration, and keeps the plan-to-proxy role rows for that task. process
 * first merges per-node deployment tasks, so one task carries a list of host ids. deployTask then
 * builds a job script for each proxy type from the plan and the held
 * AssuredRecoveryTaskConfiguration, sends it over a proxy connection, and passes per-node results
 * to the Windows or Linux result handler. removeTask undoes the deployment on the same proxies.
 * The save hooks delete and re-add role rows keyed by the task UUID, and updateSessionPassword
 * later reads those rows to push node session passwords to the proxies.
 */
package com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.plan;

import com.ca.arcflash.instantvm.CheckMethod;
import com.ca.arcflash.instantvm.CheckPoint;
import com.ca.arcflash.instantvm.SARJobScript.AgentlessNodeProxy;
import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryJobScript;
import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryNode;
import com.ca.arcflash.instantvm.SARJobScript.AssuredRecoveryTestInfo;
import com.ca.arcflash.instantvm.SARJobScript.SessionFilter;
import com.ca.arcflash.instantvm.TestMethod;
import com.ca.arcflash.instantvm.VMInfo;
import com.ca.arcflash.webservice.IAssuredRecoveryService;
import com.ca.arcflash.webservice.data.DailyScheduleDetailItem;
import com.ca.arcflash.webservice.data.DayTime;
import com.ca.arcflash.webservice.data.ScheduleDetailItem;
import com.ca.arcflash.webservice.edge.data.policy.PolicyDeploymentError;
import com.ca.arcflash.webservice.edge.data.policy.SessionPasswordParameters;
import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.appdaos.NodePlanRoleMap;
import com.ca.mimenex.edge.app.base.common.connection.AssuredRecoveryConnection;
import com.ca.mimenex.edge.app.base.common.connection.D2DConnection;
import com.ca.mimenex.edge.app.base.common.connection.IConnectionFactory;
import com.ca.mimenex.edge.app.base.common.connection.LinuxD2DConnection;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.AgentInstallationInPlanHelper;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.HostInfoCache;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentBaseTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyDeploymentTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.PolicyUnDeploymentTask;
import com.ca.mimenex.edge.app.base.schedulers.policymanagement.policydeployment.interfaces.ITaskPreprocessor;
import com.ca.mimenex.edge.app.base.serviceexception.CommonServiceException;
import com.ca.mimenex.edge.app.base.serviceexception.EdgeServiceFault;
import com.ca.mimenex.edge.app.base.util.EdgeCMWebServiceMessages;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.IActivityLogService;
import com.ca.mimenex.edge.app.base.webservice.contract.mimenex.Protocol;
import com.ca.mimenex.edge.app.base.webservice.contract.assuredrecovery.Gateway4Linux;
import com.ca.mimenex.edge.app.base.webservice.contract.assuredrecovery.VirtualNetworkInfo4Linux;
import com.ca.mimenex.edge.app.base.webservice.contract.common.D2DRole;
import com.ca.mimenex.edge.app.base.webservice.contract.common.HostTypeUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.common.StringUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.common.Utils;
import com.ca.mimenex.edge.app.base.webservice.contract.instantvm.HypervisorWrapper;
import com.ca.mimenex.edge.app.base.webservice.contract.instantvm.InstantVmUtil;
import com.ca.mimenex.edge.app.base.webservice.contract.instantvm.VMInfoInCPM;
import com.ca.mimenex.edge.app.base.webservice.contract.log.ActivityLog;
import com.ca.mimenex.edge.app.base.webservice.contract.log.Module;
import com.ca.mimenex.edge.app.base.webservice.contract.log.Severity;
import com.ca.mimenex.edge.app.base.webservice.contract.node.HypervisorEntity;
import com.ca.mimenex.edge.app.base.webservice.contract.node.NodeDetail;
import com.ca.mimenex.edge.app.base.webservice.contract.node.SessionPassword;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.PolicyHostMap;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.AssuredRecoveryTaskConfiguration;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanTaskType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.TaskType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.ca.mimenex.edge.app.base.webservice.log.ActivityLogServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.node.NodeEsxServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.node.NodeServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.policymanagement.PolicyManagementServiceImpl;
import com.ca.mimenex.edge.app.base.webservice.policymanagement.PolicyUtil;
import com.ca.mimenex.linuximaging.webservice.FlashServiceErrorCode;
import com.ca.mimenex.linuximaging.webservice.ILinuximagingService;
import com.ca.mimenex.linuximaging.webservice.data.ARTarget;
import com.ca.mimenex.linuximaging.webservice.data.ARTaskScript;
import com.ca.mimenex.linuximaging.webservice.data.D2DTime;
import com.ca.mimenex.linuximaging.webservice.data.EmailModel;
import com.ca.mimenex.linuximaging.webservice.data.NodeConfiguration;
import com.ca.mimenex.linuximaging.webservice.data.ServerInfo;
import com.ca.mimenex.linuximaging.webservice.data.restore.AdvanceSchedule;
import com.ca.mimenex.linuximaging.webservice.data.restore.Gateway;
import com.ca.mimenex.linuximaging.webservice.data.restore.VirtualMachineRestoreTarget;
import com.ca.mimenex.linuximaging.webservice.data.restore.VirtualMachineSetting;
import com.ca.mimenex.linuximaging.webservice.data.restore.VirtualNetworkInfo;
import com.ca.mimenex.linuximaging.webservice.data.restore.VirtualizationServer;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;

/**
 * Holds one assured recovery configuration and its task UUID, and every deploy, remove and save
 * path reads these two fields. An instance built with the no-argument constructor needs
 * setTaskContent before deployTask. Its taskUuid stays null, because setTaskContent does not set
 * it, so removeTask on such an instance returns at its first check.
 */
public class AssuredRecoveryTestTaskDeployment
        implements
        ITaskPreSavePolicy,
        ITaskPostSavePolicy,
        ITaskDeployment,
        ITaskContentHandler<AssuredRecoveryTaskConfiguration>,
        ITaskPreprocessor {

    private static final Logger logger = Logger.getLogger(AssuredRecoveryTestTaskDeployment.class);

    /**
     * The configuration that all script builders and proxy lookups read. It names the Windows
     * proxy, the Linux proxy, the optional agentless (HBBU) proxy host id and the test info.
     */
    private AssuredRecoveryTaskConfiguration assuredRecoveryTask;

    /**
     * Shared service used for role-map rows, proxy lists per policy, policy-id lookup and task
     * grouping during merge.
     */
    private PolicyManagementServiceImpl policyManagementServiceImpl = PolicyManagementServiceImpl.getInstance();
    private IActivityLogService activityLogService = new ActivityLogServiceImpl();
    private IConnectionFactory connectionFactory = EdgeFactory.getBean(IConnectionFactory.class);
    private NodeServiceImpl nodeService = new NodeServiceImpl();
    private NodeEsxServiceImpl esxService = new NodeEsxServiceImpl();
    /**
     * Taken from the test info at construction and sent to the proxies on removal. It is also the
     * key under which role rows are deleted and re-added.
     */
    private String taskUuid;
    /**
     * Windows and Linux results go to separate handlers. Both get the task UUID and this task
     * type's ordinal, so status rows are stored under this task.
     */
    private TaskDeploymentResultHandlerProxy windowsDeployResultHandler = new TaskDeploymentResultHandlerProxy();
    private TaskDeploymentResultHandlerLinux linuxDeployResultHandler = new TaskDeploymentResultHandlerLinux();

    public AssuredRecoveryTestTaskDeployment() {

    }

    /**
     * Needs a configuration with non-null test info, because the task UUID is read from it before
     * anything else is stored.
     */
    public AssuredRecoveryTestTaskDeployment(AssuredRecoveryTaskConfiguration assuredRecoveryTask) {
        this.taskUuid = assuredRecoveryTask.getTestInfo().getTaskUUID();
        this.assuredRecoveryTask = assuredRecoveryTask;
    }

    @Override
    public AssuredRecoveryTaskConfiguration getTaskContent() {
        return this.assuredRecoveryTask;
    }

    @Override
    public void setTaskContent(AssuredRecoveryTaskConfiguration content) {
        this.assuredRecoveryTask = content;
    }

    /**
     * Creates the policy and its settings list when they are missing, then appends the
     * configuration held by this instance. The taskContent argument is not read. Each call adds
     * one more entry, so two calls on the same policy leave two copies.
     */
    @Override
    public UnifiedPolicy updatePolicyWithTaskContent(UnifiedPolicy policy, AssuredRecoveryTaskConfiguration taskContent) {
        if (policy == null) {
            policy = new UnifiedPolicy();
        }

        if (policy.getAssuredRecoveryTaskSettings() == null) {
            policy.setAssuredRecoveryTaskSettings(new ArrayList<AssuredRecoveryTaskConfiguration>());
        }

        policy.getAssuredRecoveryTaskSettings().add(assuredRecoveryTask);
        return policy;
    }

    /**
     * The parts are joined without separators. With a Windows proxy id of 12, no Linux proxy and
     * task UUID "u1", the result is "TaskType: " + ordinal + "ProxyId: 12LinuxProxyId: 0TaskUuid:
     * u1". A missing configuration or proxy counts as id 0.
     */
    @Override
    public String getUniqueKey() {
        int proxyId = assuredRecoveryTask != null && assuredRecoveryTask.getProxyServer() != null ? assuredRecoveryTask.getProxyServer().getId() : 0;
        int linuxProxyId = assuredRecoveryTask != null && assuredRecoveryTask.getLinuxProxyServer() != null ? assuredRecoveryTask.getLinuxProxyServer().getId() : 0;
        return "TaskType: " + getTaskType().ordinal() + "ProxyId: " + proxyId + "LinuxProxyId: " + linuxProxyId + "TaskUuid: " + taskUuid;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.AssuredRecovery;
    }

    /**
     * Expects getTaskParameters to be a list of host ids, as produced by mergeAssuredRecoveryTask.
     * If the parameters are missing, the host list is empty, or there is no configuration, it logs
     * and returns true, so an empty deployment does not count as a failure. The target proxies are
     * chosen by the plan's first task type, and an unsupported type returns false.
     */
    @Override
    public boolean deployTask(PolicyDeploymentTask task, UnifiedPolicy plan) {
        logger.info("[AssuredRecoveryTestTaskDeployment] deploy task begin: ");

        Object taskParameters = task.getTaskParameters();
        boolean deployResult = false;

        // A task that process did not merge has no list parameter and is treated as having no
        // nodes to deploy.
        if (taskParameters != null && taskParameters instanceof List<?>) {
            List<Integer> hostIds = PolicyUtil.getAllNodeIdsByDeploymentTask(task);
            if (null == hostIds || hostIds.isEmpty()) {
                logger.error("[AssuredRecoveryTaskDeployment] deployTask hostids is null.");
                return true;
            }

            AssuredRecoveryTaskConfiguration arTask = assuredRecoveryTask;
            if (arTask == null) {
                logger.error("[AssuredRecoveryTestTaskDeployment] arTask=null ");
                return true;
            }

            int windowsProxyId = 0;
            if (arTask.getProxyServer() != null) {
                windowsProxyId = arTask.getProxyServer().getId();
            }

            int linuxProxyId = 0;
            if (arTask.getLinuxProxyServer() != null) {
                linuxProxyId = arTask.getLinuxProxyServer().getId();
            }

            // Runs before any script is built because it removes CIFS nodes from hostIds in place.
            // The Windows and Linux builders below therefore never see those nodes.
            handleCIFSNodeUseIVMTestType(task, hostIds);

            logger.info("[AssuredRecoveryTestTaskDeployment] windowsProxyId= " + windowsProxyId + " linuxProxyId= " + linuxProxyId);
            // Linux backup plans go only to the Linux proxy, Windows agent and CIFS plans go only
            // to the Windows proxy, and VM-backup and MSP replication plans go to both.
            switch (Utils.getFirstTaskType(plan)) {
            case LinuxBackup:
                deployResult = deployARTaskToLinuxProxy(hostIds, plan, task, linuxProxyId);
                break;
            case WindowsD2DBackup:
            case CIFS:
                deployResult = deployARTaskToWindowsProxy(hostIds, plan, task, windowsProxyId);
                break;
            case WindowsVMBackup:
            case MspServerReplication:
                // Both calls run in full before their results are combined. A Windows failure
                // therefore does not skip the Linux deployment, and the task succeeds only if both
                // return true.
                boolean windowsRet = deployARTaskToWindowsProxy(hostIds, plan, task, windowsProxyId);
                boolean linuxRet = deployARTaskToLinuxProxy(hostIds, plan, task, linuxProxyId);
                deployResult = windowsRet && linuxRet;
                break;
            default:
                logger.error("[AssuredRecoveryTestTaskDeployment] has not support this TaskType");
                break;
            }
        } else {
            logger.error("[AssuredRecoveryTestTaskDeployment] deployTask There is not deploy node, policyId : " + plan.getId());
            return true;
        }

        logger.info("[AssuredRecoveryTestTaskDeployment] deploy task end. deployResult=" + deployResult);
        return deployResult;
    }

    /**
     * Returns true when no Linux proxy is configured (id 0) or when the builder returns null, for
     * example when the test method is 1 or no targets exist. In those cases nothing is sent and
     * the step counts as successful.
     */
    private boolean deployARTaskToLinuxProxy(List<Integer> hostIds, UnifiedPolicy plan, PolicyDeploymentTask task, int linuxProxyId) {
        boolean deployResult = true;
        if (linuxProxyId > 0) {
            ARTaskScript arJobscriptForLinux = getLinuxArTaskScriptByPlan(hostIds, plan, assuredRecoveryTask);
            if (null != arJobscriptForLinux) {
                deployResult = deployLinuxArTasks(linuxProxyId, arJobscriptForLinux, task, hostIds);
            }
        }

        return deployResult;
    }

    /**
     * Same contract on the Windows side. A proxy id of 0, or a script that resolved no nodes,
     * yields true without contacting any proxy.
     */
    private boolean deployARTaskToWindowsProxy(List<Integer> hostIds, UnifiedPolicy plan, PolicyDeploymentTask task, int windowsProxyId) {
        boolean deployResult = true;
        if (windowsProxyId > 0) {
            AssuredRecoveryJobScript jobScript = getArJobScriptByPlan(hostIds, plan, assuredRecoveryTask);
            if (null != jobScript) {
                deployResult = deployWindowsArTasks(windowsProxyId, jobScript, task, hostIds);
            }
        }
        return deployResult;
    }

    /**
     * Builds the Windows job script from plan identity fields, one AR node per cached host and the
     * single test info of this task. It returns null when no host could be resolved, so the caller
     * skips the Windows proxy.
     */
    private AssuredRecoveryJobScript getArJobScriptByPlan(
            List<Integer> hostIds,
            UnifiedPolicy plan,
            AssuredRecoveryTaskConfiguration arTask) {
        AssuredRecoveryJobScript jobScript = new AssuredRecoveryJobScript();
        jobScript.setPlanUUID(plan.getUuid());
        jobScript.setPlanGlobalUUID(plan.getGlobalUUID());
        jobScript.setPlanName(plan.getName());
        // Plan state is sent as a number: 1 for an enabled plan, 0 otherwise.
        jobScript.setPlanState(plan.isEnable() ? 1 : 0);
        jobScript.setMspPlan((plan.getMspServerReplicationSettings() != null));

        List<AssuredRecoveryNode> assuredRecoveryNodes =
                getWindowsArNodesAccordingPlan(hostIds, arTask.getHbbuProxyHostId() > 0);
        if (assuredRecoveryNodes == null || assuredRecoveryNodes.isEmpty()) {
            return null;
        }
        jobScript.setArNodes(assuredRecoveryNodes);

        List<AssuredRecoveryTestInfo> testInfos = jobScript.getArTestInfos();
        if (testInfos == null) {
            testInfos = new ArrayList<>();
            jobScript.setArTestInfos(testInfos);
        }

        // Only this task's test info is added. If the script arrives with an existing list, the
        // entry is appended to it.
        testInfos.add(arTask.getTestInfo());
        return jobScript;
    }

    /**
     * Hosts missing from HostInfoCache are logged and skipped, so the result may be shorter than
     * hostIds or empty. The agentless proxy is resolved once and shared by every node.
     */
    private List<AssuredRecoveryNode> getWindowsArNodesAccordingPlan(List<Integer> hostIds,
            boolean isHbbuBackup) {
        List<AssuredRecoveryNode> assuredRecoveryNodes = new ArrayList<>();
        AgentlessNodeProxy agentlessNodeProxy = getAgentLessNodeProxy();

        for (int hostId : hostIds) {
            EdgeHost host = HostInfoCache.getInstance().getHostInfo(hostId);
            if (host == null) {
                logger.error("[getWindowsArNodesAccordingPlan] can not get edgehost for hostId : "
                        + hostId);
                continue;
            }

            assuredRecoveryNodes.add(buildArNode(host, isHbbuBackup, agentlessNodeProxy));
        }

        return assuredRecoveryNodes;
    }

    /**
     * Builds the Windows AR node from cached host data. For HBBU nodes the name falls back from
     * the host name to the VM name, and the node UUID is the VM instance UUID. Other nodes use the
     * D2D UUID, and only when it is present. Credentials are copied only when a user name exists.
     */
    private AssuredRecoveryNode buildArNode(EdgeHost host, boolean isHbbuBackup,
            AgentlessNodeProxy agentlessNodeProxy) {
        AssuredRecoveryNode arNode = new AssuredRecoveryNode();
        if (!StringUtil.isEmptyOrNull(host.getAuthUUID())) {
            arNode.setNodeAuthID(host.getAuthUUID());
        }
        if (!StringUtil.isEmptyOrNull(host.getRhostname())) {
            arNode.setNodeName(host.getRhostname());
        }
        // The VM-name fallback applies only to agentless backups. An agent-based host without a
        // host name is logged and sent without a name.
        if (isHbbuBackup && (StringUtil.isEmptyOrNull(arNode.getNodeName())
                && !StringUtil.isEmptyOrNull(host.getVmname()))) {
            arNode.setNodeName(host.getVmname());
        }
        if (StringUtil.isEmptyOrNull(arNode.getNodeName())) {
            logger.error("buildArNode Host has not hostName and vmName  host.id=" + host.getRhostid());
        }

        // An HBBU node's UUID is set even when the VM instance UUID is empty. The D2D UUID branch
        // is taken only for non-HBBU hosts with a non-empty value.
        if (isHbbuBackup) {
            logger.info("buildArNode host.id=" + host.getRhostid()
                    + " host.getVmInstanceUuid():" + host.getVmInstanceUuid()
                    + " name=" + arNode.getNodeName());
            arNode.setNodeUUID(host.getVmInstanceUuid());
        } else if (!StringUtil.isEmptyOrNull(host.getD2DUUID())) {
            logger.info("buildArNode host.id=" + host.getRhostid()
                    + " host.getD2DUUID():" + host.getD2DUUID()
                    + " name=" + arNode.getNodeName());
            arNode.setNodeUUID(host.getD2DUUID());
        }

        arNode.setIsAgentlessBackup(isHbbuBackup);
        arNode.setAgentlessNodeProxy(agentlessNodeProxy);
        if (!StringUtil.isEmptyOrNull(host.getUsername())) {
            arNode.setUserName(host.getUsername());
            arNode.setPassword(host.getPassword());
        }

        // Protocol and port are set only when a port string exists. The string must parse as an
        // integer, and the protocol is https only when the stored value equals the Https ordinal.
        if (!StringUtil.isEmptyOrNull(host.getD2dPort())) {
            arNode.setProtocol(
                    host.getD2dProtocol() == Protocol.Https.ordinal()
                            ? "https" : "http"
            );
            arNode.setPort(Integer.parseInt(host.getD2dPort()));
        }

        return arNode;
    }

    /**
     * Returns null when the configuration has no agentless proxy (id 0). Otherwise it copies
     * identity, credentials, port and protocol of the cached proxy host, and parses its port
     * string as an integer.
     */
    private AgentlessNodeProxy getAgentLessNodeProxy() {
        if (0 == getTaskContent().getHbbuProxyHostId()) {
            return null;
        }
        int agentlessProxyId = getTaskContent().getHbbuProxyHostId();
        EdgeHost proxy = HostInfoCache.getInstance().getHostInfo(agentlessProxyId);
        AgentlessNodeProxy proxyInfo = new AgentlessNodeProxy();
        proxyInfo.setNodeAuthID(proxy.getAuthUUID());
        proxyInfo.setNodeName(proxy.getRhostname());
        proxyInfo.setNodeUUID(proxy.getD2DUUID());
        proxyInfo.setPassword(proxy.getPassword());
        proxyInfo.setPort(Integer.parseInt(proxy.getD2dPort()));
        proxyInfo.setProtocol(
                proxy.getD2dProtocol() == Protocol.Https.ordinal()
                        ? "https" : "http"
        );
        proxyInfo.setUserName(proxy.getUsername());

        return proxyInfo;
    }

    /**
     * Sends the job script to the Windows proxy and returns true only when the returned error list
     * has no error. Closing the connection is handled by try-with-resources. Any exception,
     * including one from closing, is reported once per non-Linux node and yields false.
     */
    private boolean deployWindowsArTasks(int proxyId, AssuredRecoveryJobScript jobScript,
            PolicyDeploymentTask policyDeploymentTask, List<Integer> hostIds) {
        logger.info("[AssuredRecoveryTestTaskDeployment] deploy windows AR task.");
        List<PolicyDeploymentError> errorList = null;
        boolean result = false;
        try {
            try (AssuredRecoveryConnection connection = connectionFactory.createAssuredRecoveryConnection(proxyId)) {
                IAssuredRecoveryService service = connection.getService();
                errorList = service.saveAssuredRecoveryConfiguration(jobScript,
                        PolicyUtil.getInstance().getLocalEdgeID());
                // Per-node results are written here even when the list is empty. This lets every
                // Windows node get its deployment status recorded, not only the failed ones.
                handleWindowsARTestDeployErrors(errorList, policyDeploymentTask, hostIds, proxyId);
                // The result reflects only the error list. Logging and status writing above do not
                // change it.
                result = !DeployUtil.hasError(errorList);
            }
        } catch (Exception e) {
            // The proxy's host name is read from the cache so each node's exception record can
            // name the proxy it was sent to.
            logger.error("[AssuredRecoveryTestTaskDeployment] deploy windows AR task failed.", e);
            EdgeHost host = HostInfoCache.getInstance().getHostInfo(proxyId);
            handleWindowsARExceptionForSingleNode("deployAssuredRecoveryTask", policyDeploymentTask, hostIds, e, proxyId, host.getRhostname());
        }

        return result;
    }

    /**
     * Reports one result per Windows node. Errors are grouped by host id, and a node with no
     * matching errors is reported with a null list. Hosts missing from the cache or judged Linux
     * by isLinuxVm are skipped, because the Linux path reports those.
     */
    private void handleWindowsARTestDeployErrors(List<PolicyDeploymentError> errorList,
            PolicyDeploymentBaseTask policyDeploymentTask, List<Integer> hostIds, int proxyId) {
        Map<Integer, List<PolicyDeploymentError>> node_error_map = getNodeErrorMap(errorList);
        for (Integer hostId : hostIds) {
            EdgeHost node = HostInfoCache.getInstance().getHostInfo(hostId);
            if (node == null) {
                logger.error("handleWindowsARTestDeployErrors hostInfo==null hostId:" + hostId);
                continue;
            }
            // A host with no OS description counts as Linux in isLinuxVm, so such hosts receive no
            // Windows status here.
            if (isLinuxVm(node)) {
                continue;
            }

            List<PolicyDeploymentError> errorListForSingleNode = null;
            if (node_error_map != null) {
                errorListForSingleNode = node_error_map.get(hostId);
            }
            handWindowsARDeployErrorForSingleNode(hostId, errorListForSingleNode, policyDeploymentTask, proxyId);
        }
    }

    /**
     * Returns null for a null or empty list, which callers treat as "no errors for any node".
     * Otherwise it maps each error to a host id found by its node UUID, or by its VM instance UUID
     * when the node UUID is empty.
     */
    private Map<Integer, List<PolicyDeploymentError>> getNodeErrorMap(List<PolicyDeploymentError> errors) {
        if (errors == null || errors.isEmpty()) {
            return null;
        }
        Map<Integer, List<PolicyDeploymentError>> nodeErrorMap = new HashMap<>();
        for (PolicyDeploymentError error : errors) {
            // Each error is stamped with settings type 9 and policy type 16 before grouping, so
            // the handlers receive them with those values.
            error.setSettingsType(9);
            error.setPolicyType(16);
            String uuid = StringUtil.isEmptyOrNull(error.getNodeUUID()) ? error.getVmInstanceUuid() : error.getNodeUUID();
            int hostId = 0;
            if (!StringUtil.isEmptyOrNull(uuid)) {
                EdgeHost host = nodeService.getNode(uuid);
                hostId = host.getRhostid();
            }

            // Errors that carry no UUID, or whose node resolves to host id 0, are left out of the
            // map. No node-level record is written for them.
            if (0 < hostId) {
                if (nodeErrorMap.containsKey(hostId)) {
                    nodeErrorMap.get(hostId).add(error);
                } else {
                    List<PolicyDeploymentError> nodeDeploymentErrors = new ArrayList<>();
                    nodeDeploymentErrors.add(error);
                    nodeErrorMap.put(hostId, nodeDeploymentErrors);
                }
            }
        }
        return nodeErrorMap;
    }

    /**
     * Clones the task and sets the clone's host id, so each node's log and status carry their own
     * id and the caller's shared task is not changed. The proxy name is empty when the proxy is
     * not in the cache.
     */
    private void handWindowsARDeployErrorForSingleNode(int hostId, List<PolicyDeploymentError> errorList,
            PolicyDeploymentBaseTask policyDeploymentTask, int proxyId) {
        PolicyDeploymentBaseTask tempTask = policyDeploymentTask.clone();
        tempTask.setHostId(hostId);
        EdgeHost hostInfo = HostInfoCache.getInstance().getHostInfo(hostId);
        if (hostInfo == null) {
            logger.error("handWindowsARDeployErrorForSingleNode hostInfo==null hostId:" + hostId);
            return;
        }
        String proxyName = "";
        if (HostInfoCache.getInstance().getHostInfo(proxyId) != null) {
            proxyName = HostInfoCache.getInstance().getHostInfo(proxyId).getRhostname();
        }
        // The activity log is written before the node status is updated, and both receive the same
        // error list and proxy name.
        this.windowsDeployResultHandler.writeActivityLogForTaskDeploy(tempTask, errorList, proxyName);
        this.windowsDeployResultHandler.updateTaskDeployStatusForNode(tempTask, errorList, proxyName, taskUuid, getTaskType().ordinal());
    }

    /**
     * Gives every non-Linux host in the list the same exception through the Windows handler, each
     * on its own cloned task. nodeId and nodeName describe the proxy that failed, not the host.
     */
    private void handleWindowsARExceptionForSingleNode(
            String deployOrRemove,
            PolicyDeploymentBaseTask task,
            List<Integer> hostIds,
            Exception e,
            int nodeId,
            String nodeName) {
        for (int hostId : hostIds) {
            EdgeHost hostInfo = HostInfoCache.getInstance().getHostInfo(hostId);
            if (hostInfo == null) {
                logger.error("handleWindowsARExceptionForSingleNode hostInfo==null hostId:" + hostId);
                continue;
            }
            if (isLinuxVm(hostInfo)) {
                continue;
            }
            PolicyDeploymentBaseTask tempTask = task.clone();
            tempTask.setHostId(hostId);
            this.windowsDeployResultHandler.handleException(deployOrRemove, tempTask, e, nodeId, nodeName, taskUuid, getTaskType().ordinal());
        }
    }

    /**
     * Copies every field from the job-script alert EmailModel into the Linux web-service
     * EmailModel, because the Linux script accepts only its own type.
     */
    private EmailModel convertEmailModel(com.ca.arcflash.jobscript.alert.EmailModel email) {
        EmailModel model = new EmailModel();
        model.setContent(email.getContent());
        model.setEnableProxy(email.isEnableProxy());
        model.setFromAddress(email.getFromAddress());
        model.setHtmlFormat(email.isHtmlFormat());
        model.setMailAuth(email.isMailAuth());
        model.setMailPassword(email.getMailPassword());
        model.setMailService(email.getMailService());
        model.setMailUser(email.getMailUser());
        model.setProxyAddress(email.getProxyAddress());
        model.setProxyAuth(email.isProxyAuth());
        model.setProxyPassword(email.getProxyPassword());
        model.setProxyPort(email.getProxyPort());
        model.setProxyUsername(email.getProxyUsername());
        model.setRecipients(email.getRecipients());
        model.setSmptPort(email.getSmptPort());
        model.setSMTP(email.getSMTP());
        model.setSubject(email.getSubject());
        model.setURL(email.getURL());
        model.setUseSsl(email.isUseSsl());
        model.setUseTls(email.isUseTls());
        return model;
    }

    /**
     * Keeps the 24-hour value in hourOfDay and also splits it into a 12-hour value with an AM/PM
     * flag. For 15:30, hourOfDay is 15, hour is 3, AmPM is 1 and minute is 30. For 09:05, hour is
     * 9 and AmPM is 0.
     */
    private D2DTime convertToD2DTime(DayTime time) {
        D2DTime d2dTime = new D2DTime();
        d2dTime.setHourOfday(time.getHour());
        if (time.getHour() > 12) {
            d2dTime.setHour(time.getHour() - 12);
            d2dTime.setAmPM(1);
        } else {
            d2dTime.setHour(time.getHour());
            d2dTime.setAmPM(0);
        }

        d2dTime.setMinute(time.getMinute());

        return d2dTime;
    }

    /**
     * Converts the plan's weekly schedule into the Linux restore schedule. The daily list is
     * always non-null, and it is empty when the plan schedule has no daily items.
     */
    private AdvanceSchedule convertScheduleModel(
            com.ca.arcflash.webservice.data.AdvanceSchedule planSchdule) {
        AdvanceSchedule linuxSchedule = new AdvanceSchedule();
        linuxSchedule.setDailyScheduleDetailItems(new ArrayList<>());

        // An empty or missing daily list returns at this point, still with the empty list set
        // above.
        if (planSchdule.getDailyScheduleDetailItems() == null
                || planSchdule.getDailyScheduleDetailItems().size() <= 0) {
            return linuxSchedule;
        }

        for (DailyScheduleDetailItem planDailyItem : planSchdule.getDailyScheduleDetailItems()) {
            com.ca.mimenex.linuximaging.webservice.data.restore.DailyScheduleDetailItem linuxDailyDetailItem =
                    new com.ca.mimenex.linuximaging.webservice.data.restore.DailyScheduleDetailItem();
            linuxDailyDetailItem.setDayOfWeek(planDailyItem.getDayofWeek());

            // A day with no time ranges is still added, but its detail list stays unset rather
            // than empty.
            if (planDailyItem.getScheduleDetailItems() != null
                    && planDailyItem.getScheduleDetailItems().size() > 0) {
                linuxDailyDetailItem.setScheduleDetailItems(new ArrayList<>());
                for (ScheduleDetailItem planDetailItem : planDailyItem.getScheduleDetailItems()) {
                    com.ca.mimenex.linuximaging.webservice.data.restore.ScheduleDetailItem linuxDetailItem =
                            new com.ca.mimenex.linuximaging.webservice.data.restore.ScheduleDetailItem();
                    linuxDetailItem.setStartTime(
                            convertToD2DTime(planDetailItem.getStartTime())
                    );

                    linuxDetailItem.setEndTime(
                            convertToD2DTime(planDetailItem.getEndTime())
                    );

                    linuxDailyDetailItem.getScheduleDetailItems().add(linuxDetailItem);
                }
            }

            linuxSchedule.getDailyScheduleDetailItems().add(linuxDailyDetailItem);
        }
        return linuxSchedule;
    }

    /**
     * Derives the Linux session-type mask from the session filter. It returns 0 when test info,
     * session info or filter is missing, and also when the time group equals 1.
     */
    private long getLinuxArSessionType(
            AssuredRecoveryTaskConfiguration arTask) {
        long sessionType = 0;
        if (arTask.getTestInfo() == null
                || arTask.getTestInfo().getSessionInfo() == null
                || arTask.getTestInfo().getSessionInfo().getSessionFilter() == null) {
            return sessionType;
        }

        SessionFilter filter = arTask.getTestInfo().getSessionInfo().getSessionFilter();
        // With a time group of 1 no backup-period bits are sent. Any other group copies the
        // period's low three bits.
        if (filter.getSessionTimeGroup() == 1) {
            sessionType = 0;
        } else {
            // Only bits 1, 2 and 4 are carried over and higher bits are dropped. A backup period
            // of 6 gives 6, 9 gives 1, and 8 gives 0.
            if ((filter.getBackupPeriod() & 1L) == 1L) {
                sessionType = sessionType | 1;
            }

            if ((filter.getBackupPeriod() & 2L) == 2L) {
                sessionType = sessionType | 2;
            }

            if ((filter.getBackupPeriod() & 4L) == 4L) {
                sessionType = sessionType | 4;
            }
        }

        return sessionType;
    }

    /**
     * Builds the Linux AR task script from the plan, the configuration and the targets for
     * hostIds. Returns null for test method 1 or when no target host resolves. It reads the first
     * test method before any null check, so the configuration must hold at least one test method.
     */
    private ARTaskScript getLinuxArTaskScriptByPlan(
            List<Integer> hostIds,
            UnifiedPolicy plan,
            AssuredRecoveryTaskConfiguration arTask) {
        // test method 1 is not sent to the linux proxy
        if (arTask.getTestInfo().getTestMethods().get(0)
                .getTestMethod() == 1L) {
            return null;
        }

        ARTaskScript script = new ARTaskScript();
        script.setId(plan.getId());
        script.setName(plan.getName());
        script.setPlanGobalUUID(plan.getGlobalUUID());
        script.setPlanUUID(plan.getUuid());
        script.setTaskUUID(arTask.getTestInfo().getTaskUUID());
        script.setAlertType(arTask.getTestInfo().getAssuredRecoveryAlertType());

        // The same HBBU test as on the Windows side. It selects the vSphere backup location and
        // VM-based target naming.
        boolean hbbuPlan = arTask.getHbbuProxyHostId() > 0;

        if (arTask.getTestInfo().getEmailModel() != null) {
            script.setEmailMode(
                    convertEmailModel(arTask.getTestInfo().getEmailModel())
            );
        }

        if (arTask.getTestInfo().getAdvanceSchedule() != null) {
            script.setAdvancedSchedule(
                    convertScheduleModel(arTask.getTestInfo().getAdvanceSchedule())
            );
        }
        script.setSessionType(getLinuxArSessionType(arTask));

        // The condition holds whenever the task has a source task id, or the plan has MSP
        // replication settings. In both cases the backup location comes from the test's session
        // info instead of from the plan.
        if ((plan.getMspServerReplicationSettings() != null && arTask.getSourceTaskId() == 0)
                || arTask.getSourceTaskId() != 0) {
            script.setBackupLocationInfo(LinuxUtil
                    .getBackupLocationBySession(
                            arTask.getTestInfo().getSessionInfo()
                    )
            );
        } else if (!hbbuPlan) {
            script.setBackupLocationInfo(LinuxUtil.getBackupLocationInfoByLinuxPlan(plan));
        } else {
            script.setBackupLocationInfo(LinuxUtil.getBackupLocationInfoByVspherePlan(plan));
        }

        if (arTask.getTestInfo() != null
                && arTask.getTestInfo().getSessionInfo() != null) {
            script.setEncryptPasswd(
                    arTask.getTestInfo().getSessionInfo().getSessionPassword()
            );
        }

        List<ARTarget> arTargetList = getLinuxArTargetByPlan(hostIds, plan, hbbuPlan);

        // getLinuxArTargetByPlan always returns a list. An empty one means no host was in the
        // cache, and the whole Linux deployment is skipped.
        if (null != arTargetList && arTargetList.isEmpty()) {
            return null;
        }
        script.setArTargetList(arTargetList);

        VirtualMachineRestoreTarget vmRestoreTarget = new VirtualMachineRestoreTarget();
        // The same hypervisor info feeds both the restore target's server and, after conversion,
        // the VM model built by LinuxUtil.
        VirtualizationServer serverInfo = LinuxUtil.getLinuxHyperVisor(arTask.getTestInfo().getHypervisorInfo());
        vmRestoreTarget.setServerInfo(serverInfo);

        HypervisorWrapper hypervisorWrapper = InstantVmUtil
                .convertHypervisorInfoToHypervisorWrapper(arTask.getTestInfo().getHypervisorInfo());
        VMInfoInCPM vmInfoInCPM = InstantVmUtil
                .convertVMInfoToVMInfoInCPM(arTask.getTestInfo().getVmInfo());
        VirtualMachineSetting vmSetting = LinuxUtil.getLinuxVMModel(hypervisorWrapper, vmInfoInCPM);

        // An ESX datastore name takes precedence. The Hyper-V folder is used only when no
        // datastore name is set, and the VM keeps the builder's default when neither is set.
        if (arTask.getLinuxDataStoreOnEsx() != null
                && !StringUtil.isEmptyOrNull(arTask.getLinuxDataStoreOnEsx().getName())) {
            vmSetting.setDsName(arTask.getLinuxDataStoreOnEsx().getName());
        } else if (arTask.getLinuxVmFilesFolderOnHyperv() != null
                && !StringUtil.isEmptyOrNull(arTask.getLinuxVmFilesFolderOnHyperv())) {
            vmSetting.setDsName(arTask.getLinuxVmFilesFolderOnHyperv());
        }

        if (arTask.getTestInfo().getTestMethods() != null
                && arTask.getTestInfo().getTestMethods().size() > 0) {
            List<TestMethod> methods = arTask.getTestInfo().getTestMethods();
            if (methods != null && methods.size() > 0) {
                // Within each method only the first HEARTBEAT check point is used, because break
                // leaves only the inner loop. If several methods have one, the last method's
                // timeout wins: timeouts 120 then 300 leave 300.
                for (TestMethod method : methods) {
                    List<CheckPoint> checkPoints = method.getCheckPoints();
                    if (checkPoints != null && checkPoints.size() > 0) {
                        for (CheckPoint checkPoint : checkPoints) {
                            if (checkPoint.getCheckMethod() == CheckMethod.HEARTBEAT) {
                                vmSetting.setTimeOut(checkPoint.getTimeout());
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (arTask.getLinuxPostScript() != null) {
            if (arTask.getLinuxPostScript().getPostScriptOnServer() != null) {
                script.setServerScriptAfterJob(arTask.getLinuxPostScript().getPostScriptOnServer());
            }

            if (arTask.getLinuxPostScript().getPostScriptOnVm() != null) {
                script.setTargetScriptReadyForUseJob(arTask.getLinuxPostScript().getPostScriptOnVm());

                // The timeout on the VM script is applied only when the fail-job timeout is
                // enabled. The configured value is multiplied by 60, so 5 is sent as 300.
                if (arTask.getLinuxPostScript().getEnableFailJobTimeout()) {
                    vmSetting.setRunScriptReadyToUseTimeout(
                            arTask.getLinuxPostScript().getFailJobTimeout() * 60L
                    );
                }
            }
        }

        //GateWay
        if (arTask != null && arTask.getLinuxGateway() != null) {
            // Only the first network of the gateway is used. The resulting entry is added to the
            // gateway even when the list is empty, and in that case it keeps DHCP false and no
            // network name.
            Gateway4Linux linuxGateway4Linux = arTask.getLinuxGateway();
            Gateway gateway = new Gateway();
            gateway.setNetworkList(new ArrayList<>());
            VirtualNetworkInfo vn = new VirtualNetworkInfo();
            vn.setDHCP(false);
            if (linuxGateway4Linux != null
                    && linuxGateway4Linux.getNetworkList() != null
                    && linuxGateway4Linux.getNetworkList().size() > 0) {

                vn.setVmNetwork(linuxGateway4Linux.getNetworkList().get(0).getVmNetwork());
                // A static gateway copies IP address, netmask and gateway. A DHCP gateway sends
                // empty strings for all three. Both variants are marked as connected to the Linux
                // backup server.
                if (!linuxGateway4Linux.getNetworkList().get(0).isDHCP()) {
                    vn.setIpAddress(linuxGateway4Linux.getNetworkList().get(0).getIpAddress());
                    vn.setNetmask(linuxGateway4Linux.getNetworkList().get(0).getNetmask());
                    vn.setGateway(linuxGateway4Linux.getNetworkList().get(0).getGateway());

                    vn.setConnectedToLinuxBackupServer(true);
                    vn.setDHCP(linuxGateway4Linux.getNetworkList().get(0).isDHCP());
                } else {
                    vn.setIpAddress("");
                    vn.setNetmask("");
                    vn.setGateway("");
                    vn.setConnectedToLinuxBackupServer(true);
                    vn.setDHCP(linuxGateway4Linux.getNetworkList().get(0).isDHCP());
                }

            }

            gateway.getNetworkList().add(vn);
            vmRestoreTarget.setGateway(gateway);
        }

        // The VM's own network list is built separately from the restore-target gateway. It may
        // also use the gateway's first network.
        buildLinuxVmNetWorkSetting(vmSetting, arTask.getTestInfo().getVmInfo(), arTask.getLinuxGateway());
        vmRestoreTarget.setVmSetting(vmSetting);
        // Test method 0 makes this an instant restore. Any other method except 1, which returned
        // earlier, is sent as non-instant.
        vmRestoreTarget.setInstant(
                arTask.getTestInfo().getTestMethods().get(0)
                        .getTestMethod() == 0L
        );
        script.setVmRestoreTarget(vmRestoreTarget);

        return script;
    }

    /**
     * Always replaces the VM network list. It holds at most two entries: the gateway network
     * first, when it has a non-empty name, then the AR network when the VM is set to connect to a
     * network.
     */
    private void buildLinuxVmNetWorkSetting(VirtualMachineSetting vmSetting, VMInfo vmInfo, Gateway4Linux linuxGateway4Linux) {
        vmSetting.setNetworkList(new ArrayList<>());
        if (linuxGateway4Linux != null
                && linuxGateway4Linux.getNetworkList() != null
                && linuxGateway4Linux.getNetworkList().size() > 0
                && !StringUtil.isEmptyOrNull(linuxGateway4Linux
                .getNetworkList().get(0).getVmNetwork())) {
            logger.info("buildLinuxVmNetWorkSetting build NetWorkList gatewayNet:"
                    + linuxGateway4Linux.getNetworkList().get(0).getVmNetwork());
            VirtualNetworkInfo gatewayNetworkInfo = new VirtualNetworkInfo();
            gatewayNetworkInfo.setVmNetwork(linuxGateway4Linux
                    .getNetworkList().get(0).getVmNetwork());

            vmSetting.getNetworkList().add(gatewayNetworkInfo);
        }

        // Without AR network info the list keeps only the gateway entry, or stays empty.
        if (vmInfo == null
                || vmInfo.getArNetworkInfo() == null) {
            logger.info("buildLinuxVmNetWorkSetting no need build NetWorkList");
            return;
        }

        if (vmInfo.getArNetworkInfo().isConnectToNetwork()) {
            VirtualNetworkInfo networkInfo = new VirtualNetworkInfo();
            // An IP setting type of 0 means DHCP without keeping the source settings. Any other
            // value turns DHCP off and keeps the source VM's settings.
            if (vmInfo.getArNetworkInfo().getIpSettingType() == 0L) {
                networkInfo.setDHCP(true);
                networkInfo.setKeepSourceSetting(false);
            } else {
                networkInfo.setDHCP(false);
                networkInfo.setKeepSourceSetting(true);
            }

            networkInfo.setVmNetwork(vmInfo.getArNetworkInfo().getVirtualNetworkName());
            vmSetting.getNetworkList().add(networkInfo);
        }
    }

    /**
     * Makes one target per cached host and logs and skips unknown ids, so the list may be empty
     * but is never null. Machine name, path and node UUID depend on whether the plan is HBBU.
     */
    private List<ARTarget> getLinuxArTargetByPlan(
            List<Integer> hostIds,
            UnifiedPolicy plan,
            boolean hbbuPlan) {
        List<ARTarget> arTargets = new ArrayList<>();
        for (int hostId : hostIds) {
            EdgeHost host = HostInfoCache.getInstance().getHostInfo(hostId);
            if (host == null) {
                logger.error("[getLinuxArTargetByPlan] can not get edgehost for hostId : "
                        + hostId);
                continue;
            }
            logger.info("[getLinuxArTargetByPlan] add linux NodeName:" + host.getRhostname()
                    + " vmName:" + host.getVmname()
                    + " vmId:" + host.getRhostid()
            );
            ARTarget arTarger = new ARTarget();

            // HBBU targets are named by VM name, and their path also includes the hypervisor
            // server name looked up per host. That server name stays empty when the lookup finds
            // no server or no name.
            if (hbbuPlan) {
                logger.debug("[getLinuxArTargetByPlan] plan.getVSphereBackupConfiguration().isD2dOrRPSDestType(): "
                        + plan.getVSphereBackupConfiguration().isD2dOrRPSDestType()
                );
                arTarger.setMachine(host.getVmname());

                String serverName = "";
                HypervisorEntity server = esxService.getHypervisorServerInfoByHostId(host.getRhostid(), host.getRhostType());
                logger.debug("[getLinuxArTargetByPlan] serverName: "
                        + (server == null
                                ? "server==null" : server.getServerName()));
                if (server != null && !StringUtil.isEmptyOrNull(server.getServerName())) {
                    serverName = server.getServerName();
                }

                // With a D2D or RPS destination the path is "vm@server". Otherwise the VM instance
                // UUID is appended, so VM "web01" on "esx1" with UUID "abc" becomes
                // "web01@esx1[abc]".
                if (plan.getVSphereBackupConfiguration().isD2dOrRPSDestType()) {
                    arTarger.setMachinePath(host.getVmname() + "@" + serverName);

                } else {
                    arTarger.setMachinePath(host.getVmname() + "@" + serverName + "["
                            + host.getVmInstanceUuid() + "]"
                    );
                }
                arTarger.setNodeUUID(host.getVmInstanceUuid());

            } else {
                arTarger.setMachine(host.getRhostname());
                // MSP replication plans send neither a machine name nor a path. The node UUID is
                // still set below.
                if (plan.getMspServerReplicationSettings() != null) {
                    logger.debug("[getLinuxArTargetByPlan] plan.getMspServerReplicationSettings()!=null setMachinePath(Null)");
                    arTarger.setMachinePath(null);
                    arTarger.setMachine(null);
                } else if (plan.getBackupConfiguration().isD2dOrRPSDestType()) {
                    logger.debug("[getLinuxArTargetByPlan] plan.getBackupConfiguration().isD2dOrRPSDestType setMachinePath("
                            + host.getRhostname() + ")");
                    arTarger.setMachinePath(host.getRhostname());
                } else {
                    logger.debug("[getLinuxArTargetByPlan] plan.getBackupConfiguration().isD2dOrRPSDestType==false setMachinePath("
                            + host.getRhostname() + "[" + host.getD2DUUID() + "]" + ")");
                    arTarger.setMachinePath(host.getRhostname() + "[" + host.getD2DUUID() + "]");
                }

                arTarger.setNodeUUID(host.getD2DUUID());
            }

            // For HBBU plans each target also carries the agentless proxy's connection details.
            // The proxy is resolved again for every host.
            if (hbbuPlan) {
                AgentlessNodeProxy agentlessNodeProxy = getAgentLessNodeProxy();
                if (agentlessNodeProxy != null) {
                    ServerInfo serverInfo = new ServerInfo();
                    serverInfo.setAuthKey(agentlessNodeProxy.getNodeAuthID());
                    serverInfo.setName(agentlessNodeProxy.getNodeName());
                    serverInfo.setUuid(agentlessNodeProxy.getNodeUUID());
                    serverInfo.setPassword(agentlessNodeProxy.getPassword());
                    serverInfo.setPort(agentlessNodeProxy.getPort());
                    serverInfo.setProtocol(agentlessNodeProxy.getProtocol());
                    serverInfo.setUser(agentlessNodeProxy.getUserName());
                    arTarger.setServerInfo(serverInfo);
                }
            }

            arTargets.add(arTarger);
        }

        return arTargets;
    }

    /**
     * Returns true for a VM whose host type is non-Windows, for any host without an OS
     * description, and for any host whose description is not a Windows OS. Only hosts with a
     * recognised Windows description count as Windows.
     */
    private boolean isLinuxVm(EdgeHost host) {
        return HostTypeUtil.isVMNonWindowsOS(host.getRhostType())
                || StringUtil.isEmptyOrNull(host.getOsdesc())
                || (!StringUtil.isEmptyOrNull(host.getOsdesc())
                && !Utils.isWindowsOs(host.getOsdesc()));
    }

    /**
     * Sends the script to the Linux proxy and returns true only when the service returns 0.
     * Failures leave ret non-zero, and SOAP faults and connection errors are reported per node
     * before false is returned.
     */
    private boolean deployLinuxArTasks(
            int linuxProxyId,
            ARTaskScript jobScript,
            PolicyDeploymentTask task,
            List<Integer> idList) {
        // Starts at -1 so any exception thrown before the service call leaves a failing result.
        int ret = -1;
        EdgeHost linuxProxyServer = HostInfoCache.getInstance().getHostInfo(linuxProxyId);
        try {
            // If the save returns 0 and only closing the connection throws, ret is already 0 and
            // the method still returns true after the catch block.
            try (LinuxD2DConnection connection = connectionFactory.createLinuxD2DConnection(linuxProxyId)) {
                logger.info("[deployLinuxArTasks] begin connection: linuxProxyId="
                        + linuxProxyId);
                ILinuximagingService service = connection.getService();
                logger.info("[deployLinuxArTasks] begin saveAssureRecoveryTask ");
                ret = service.saveAssureRecoveryTask(jobScript);
                logger.info("[deployLinuxArTasks] saveAssureRecoveryTask ret="
                        + ret);
            }
        } catch (Exception e) {
            // Proxy calls can surface as UndeclaredThrowableException, so the wrapped exception is
            // unwrapped first and the type checks below see the real cause.
            Exception cause = e;
            if (e instanceof UndeclaredThrowableException) {
                cause = (Exception) ((UndeclaredThrowableException) e).getUndeclaredThrowable();
            }
            // SOAPFaultException is a subclass of WebServiceException, so this branch must come
            // first. Otherwise SOAP faults would be reported as connection failures.
            if (cause instanceof SOAPFaultException) {
                logger.error("SOAPFaultException", cause);
                PolicyDeploymentError error = new PolicyDeploymentError();
                QName faultCode = ((SOAPFaultException) cause).getFault().getFaultCodeAsQName();
                String errorCode = faultCode.getLocalPart();
                // A version-too-low fault replaces the SOAP fault code with the common version
                // error code.
                if (CommonServiceException.isVersionLowException(cause)) {
                    errorCode = FlashServiceErrorCode.Common_Error_Version_Low;
                }
                error.setErrorCode(errorCode);
                error.setErrorType(1);
                error.setHostType(HostTypeUtil.setLinuxNode(0));
                error.setSettingsType(9);
                error.setPolicyType(16);
                ret = -1;
                List<PolicyDeploymentError> errorList = new ArrayList<>();
                // The same error object is reused for every node, with only its node name changed.
                // Each node gets a fresh one-element list, and the name falls back to the VM name
                // when the host name is empty.
                for (int nodeId : idList) {
                    EdgeHost node = HostInfoCache.getInstance().getHostInfo(nodeId);
                    if (node == null) {
                        logger.error("deployLinuxArTasks SOAPFaultException hostInfo==null hostId:" + nodeId);
                        continue;
                    }

                    String nodeName = StringUtil.isEmptyOrNull(node.getRhostname())
                            ? node.getVmname() : node.getRhostname();
                    // Sets the host id on the passed task itself, not on a clone, so after the
                    // loop the task carries the last node's id.
                    task.setHostId(nodeId);
                    error.setNodeName(nodeName);
                    errorList = new ArrayList<>();
                    errorList.add(error);
                    linuxDeployResultHandler.writeActivityLogForTaskDeploy(task, errorList,
                            linuxProxyServer.getRhostname());
                    this.linuxDeployResultHandler.updateTaskDeployStatusForNode(task, errorList,
                            linuxProxyServer.getRhostname(), taskUuid, getTaskType().ordinal());
                }
            } else if (cause instanceof WebServiceException) {
                // A connection failure becomes a localized message for each Linux node, built with
                // the handler's subject and the proxy name. ret becomes -3, which still returns
                // false.
                logger.error("cannot connect to Linux D2D service",
                        cause);
                handleLinuxGeneralException(
                        task,
                        "policyDeployment_FailedToConnectToTheNode",
                        cause,
                        "deployPolicy(): Failed to connect to the node.",
                        idList,
                        linuxDeployResultHandler.getMessageSubject(),
                        linuxProxyServer.getRhostname());
                ret = -3;
            } else if (cause instanceof EdgeServiceFault) {
                // An EdgeServiceFault goes to the Linux handler once, with the proxy as the node,
                // and returns false at once. Any other exception type is not reported and falls
                // through to the ret check.
                linuxDeployResultHandler.handleException("deployLinuxTask", task, cause,
                        linuxProxyId, linuxProxyServer.getRhostname(), taskUuid, getTaskType().ordinal());
                return false;
            }
        }

        return ret == 0;
    }

    /**
     * Writes one activity-log entry per Linux node, with the localized message as error code and
     * an empty proxy name. It skips uncached hosts and hosts isLinuxVm does not flag, and swallows
     * its own failures so error reporting cannot break deployment.
     */
    private void handleLinuxGeneralException(
            PolicyDeploymentBaseTask task,
            String errorKey,
            Throwable deployException,
            String innerlogMsg,
            List<Integer> nodeList,
            Object... appendParam) {

        try {
            for (int nodeId : nodeList) {
                EdgeHost node = HostInfoCache.getInstance().getHostInfo(nodeId);
                if (node == null) {
                    logger.error("handleLinuxGeneralException hostInfo==null hostId:" + nodeId);
                    continue;
                }

                if (!isLinuxVm(node)) {
                    continue;
                }

                // Like the SOAP path, this changes the caller's task host id for each node instead
                // of cloning the task.
                task.setHostId(nodeId);
                String uiErrorMsg = EdgeCMWebServiceMessages.getMessage(errorKey, appendParam);
                logger.error(innerlogMsg, deployException);
                List<PolicyDeploymentError> errorList = new ArrayList<>();
                PolicyDeploymentError error = new PolicyDeploymentError();
                error.setErrorType(1);
                error.setErrorCode(uiErrorMsg);
                errorList.add(error);

                linuxDeployResultHandler.writeActivityLogForTaskDeploy(task, errorList, "");
            }
        } catch (Exception e) {
            // Exceptions from message lookup or the handler are only logged, so one failing node
            // stops reporting for the rest of the list.
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Reports one warning per CIFS node through the Windows single-node path. All nodes share one
     * error list holding a single error of type 2 with the no-UNC-path instant VM code, and the
     * Windows proxy id is 0 when none is configured.
     */
    private void writeWarningMessageForCIFSUseIVMTestType(PolicyDeploymentTask policyDeploymentTask, List<Integer> cifsNodes) {
        List<PolicyDeploymentError> errorList = new ArrayList<>();

        PolicyDeploymentError error = new PolicyDeploymentError();
        error.setErrorCode(com.ca.arcflash.webservice.FlashServiceErrorCode.ASSURED_RECOVERY_NOT_SUPPORT_UNCPATH_RUNIVM);
        error.setErrorType(2);
        error.setSettingsType(9);
        error.setPolicyType(16);

        errorList.add(error);
        if (cifsNodes != null) {
            for (int hostId : cifsNodes) {
                handWindowsARDeployErrorForSingleNode(
                        hostId, errorList, policyDeploymentTask,
                        assuredRecoveryTask.getProxyServer()
                        == null ? 0 : assuredRecoveryTask.getProxyServer().getId()
                );
            }
        }
    }

    /**
     * Finds hosts that are CIFS nodes while the first test method is 0 (instant VM). It warns
     * about them and removes them from hostIds, so the list passed in must support removal.
     */
    private void handleCIFSNodeUseIVMTestType(PolicyDeploymentTask policyDeploymentTask, List<Integer> hostIds) {
        List<Integer> cifsNodes = new ArrayList<>();

        for (int hostid : hostIds) {
            EdgeHost host = HostInfoCache.getInstance().getHostInfo(hostid);
            // The test-method check reads the first test method for every host, so the
            // configuration needs at least one even when no host is CIFS.
            if (host != null
                    && HostTypeUtil.isCIFSNode(host.getRhostType())
                    && assuredRecoveryTask.getTestInfo().getTestMethods().get(0)
                            .getTestMethod() == 0L) {
                cifsNodes.add(hostid);
            }
        }

        if (cifsNodes != null && cifsNodes.size() > 0) {
            writeWarningMessageForCIFSUseIVMTestType(
                    policyDeploymentTask,
                    cifsNodes
            );

            // Removal changes the caller's list, so deployTask builds its scripts without these
            // nodes.
            hostIds.removeAll(cifsNodes);
        }
    }

    /**
     * Removes the task from the configured Windows and Linux proxies and returns true only if
     * every attempted removal succeeded. A proxy that is not configured counts as success, and a
     * missing task UUID, host list or list parameter returns true without contacting anything.
     */
    @Override
    public boolean removeTask(PolicyUnDeploymentTask task) {
        logger.info("[AssuredRecoveryTestTaskDeployment] Start remove assuredRecovery tasks.");
        // The proxies identify the task by this UUID, so there is nothing to remove without it.
        if (StringUtil.isEmptyOrNull(taskUuid)) {
            logger.error("[AssuredRecoveryTestTaskDeployment] remove assuredRecovery tasks get error. taskUuid=null");
            return true;
        }

        boolean winResult = true;
        boolean linuxResult = true;

        Object taskParameters = task.getTaskParameters();

        if (taskParameters != null && taskParameters instanceof List<?>) {
            List<Integer> hostIds = PolicyUtil.getAllNodeIdsByDeploymentTask(task);
            if (null == hostIds || hostIds.isEmpty()) {
                logger.error("[AssuredRecoveryTaskDeployment] removeTask hostids is null.");
                return true;
            }

            AssuredRecoveryTaskConfiguration arTask = assuredRecoveryTask;
            if (arTask.getProxyServer() != null && arTask.getProxyServer().getId() > 0) {
                UnifiedPolicy policy = task.getUnDeployContent();
                // Nodes are rebuilt with the same builder as deployment, so the Windows proxy
                // receives the same names and UUIDs it was given then.
                List<AssuredRecoveryNode> arNodes = getWindowsArNodesAccordingPlan(hostIds, assuredRecoveryTask.getHbbuProxyHostId() > 0);
                int proxyId = arTask.getProxyServer().getId();
                logger.info("[removeTask] begin connect WinProxyId " + proxyId);
                try {
                    try (AssuredRecoveryConnection connection = connectionFactory.createAssuredRecoveryConnection(proxyId)) {
                        IAssuredRecoveryService service = connection.getService();
                        logger.info("[removeTask] begin connect GlobalUUID:" + policy.getGlobalUUID()
                                + " taskUuid:" + taskUuid
                                + " arNodes.size():" + (arNodes == null ? "null" : arNodes.size()));
                        // Removal is keyed by the undeploy plan's global UUID and this task UUID.
                        // Any error in the returned list makes the Windows part fail.
                        List<PolicyDeploymentError> errorList = service
                                .removeAssuredRecoveryConfiguration(policy.getGlobalUUID(), taskUuid,
                                        arNodes, PolicyUtil.getInstance().getLocalEdgeID());
                        logger.info("[removeTask] call removeAssuredRecoveryConfiguration successfully taskUuid=" + taskUuid);
                        winResult = !DeployUtil.hasError(errorList);
                    }
                } catch (Exception e) {
                    logger.error("[AssuredRecoveryTestTaskDeployment] remove windows AR task failed.", e);
                    winResult = false;
                }
            } else {
                logger.info("[removeTask] WinProxyId==0 no need remove assuredRecovery From Windows");
            }

            if (arTask.getLinuxProxyServer() != null && arTask.getLinuxProxyServer().getId() > 0) {
                int linuxProxyId = arTask.getLinuxProxyServer().getId();

                logger.info("[removeTask] begin connect LinuxProxyId " + linuxProxyId);
                try {
                    try (LinuxD2DConnection connection = connectionFactory.createLinuxD2DConnection(linuxProxyId)) {
                        logger.info("[deployLinuxArTasks] begin getService: linuxProxyId="
                                + linuxProxyId);
                        ILinuximagingService service = connection.getService();
                        logger.info("[deployLinuxArTasks] end getService: linuxProxyId="
                                + linuxProxyId);

                        // A policy id of -1 is resolved through the undeploy plan's global UUID
                        // before the Linux delete call.
                        int policyId = task.getPolicyId();
                        if (policyId == -1) {
                            policyId = policyManagementServiceImpl
                                    .getPolicyIdByGlobalUuid(task.getUnDeployContent().getGlobalUUID());
                        }
                        logger.info("[removeTask] policyid=" + policyId + " taskUuid=" + taskUuid);

                        List<String> nodeUUIDs = new ArrayList<>();
                        for (Integer id : hostIds) {
                            EdgeHost host = HostInfoCache.getInstance().getHostInfo(id);
                            if (host == null) {
                                logger.error("[removeTask] linuxProxyId="
                                        + linuxProxyId + "edgehost is null, hostid : " + id);
                                continue;
                            }

                            // HBBU nodes are identified by VM instance UUID and others by D2D
                            // UUID, matching the target UUIDs used during deployment. Hosts
                            // without the needed UUID are left out.
                            if (arTask.getHbbuProxyHostId() > 0) {
                                if (StringUtil.isEmptyOrNull(host.getVmInstanceUuid())) {
                                    logger.error("[removeTask] linuxProxyId="
                                            + linuxProxyId + " HostId=" + id + " HBBU VmInstanceUuid=null");
                                    continue;
                                }
                                nodeUUIDs.add(host.getVmInstanceUuid());
                                logger.info("[removeTask] linuxProxyId="
                                        + linuxProxyId + " HostId=" + id
                                        + " HBBU VmInstanceUuid=" + host.getVmInstanceUuid());
                            } else {
                                if (StringUtil.isEmptyOrNull(host.getD2DUUID())) {
                                    logger.error("[removeTask] linuxProxyId="
                                            + linuxProxyId + " HostId=" + id + " D2DUUID=null");
                                    continue;
                                }
                                nodeUUIDs.add(host.getD2DUUID());
                                logger.info("[removeTask] linuxProxyId="
                                        + linuxProxyId + " HostId=" + id + " D2DUUID=" + host.getD2DUUID());
                            }
                        }

                        logger.info("[removeTask] begin deleteARTask policyId=" + policyId
                                + " taskUuid=" + taskUuid + " nodeUUIDs=" + nodeUUIDs);
                        // Nodes are removed in one call, and only a return value of 0 counts as
                        // success. An empty UUID list is still sent.
                        int ret = service.deleteARJobForNodes(policyId, taskUuid, nodeUUIDs);
                        logger.info("[removeTask] end deleteARTask ret=" + ret);
                        linuxResult = ret == 0;
                    }
                } catch (Exception e) {
                    logger.error("[AssuredRecoveryTestTaskDeployment] remove linux AR task failed.", e);
                    linuxResult = false;
                }
            } else {
                logger.info("[removeTask] LinuxProxyId==0 no need remove assuredRecovery From Linux");
            }

            logger.info("[AssuredRecoveryTestTaskDeployment] Remove assuredRecovery tasks end.");
            return winResult && linuxResult;
        } else {
            logger.error("[AssuredRecoveryTestTaskDeployment] removeTask There is not deploy node, taskUuid : " + taskUuid);
            return true;
        }
    }

    /**
     * Adds one role row per configured proxy, Windows and Linux, keyed by plan id, proxy id and
     * task UUID. updateSessionPassword later uses these roles to pick proxies. Does nothing when
     * there is no configuration.
     */
    private void updatePolicyD2DRoleTable(UnifiedPolicy policy) {
        if (getTaskContent() == null) {
            return;
        }
        if (getTaskContent().getProxyServer() != null) {
            this.policyManagementServiceImpl.addPolicyD2DRoleMap(policy.getId(), getTaskContent().getProxyServer().getId(), D2DRole.ASSURED_RECOVERY_WINDOWS, taskUuid);
        }
        if (getTaskContent().getLinuxProxyServer() != null) {
            this.policyManagementServiceImpl.addPolicyD2DRoleMap(policy.getId(), getTaskContent().getLinuxProxyServer().getId(), D2DRole.ASSURED_RECOVERY_LINUX, taskUuid);
        }
    }

    /**
     * Always returns 0 after writing the role rows.
     */
    @Override
    public int savePolicyNodeAssignStatus(UnifiedPolicy policy) throws EdgeServiceFault {
        updatePolicyD2DRoleTable(policy);
        return 0;
    }

    /**
     * Writes role rows for the new policy only and always returns false, whatever
     * planContentChanged says.
     */
    @Override
    public boolean updatePolicyNodeAssignStatus(UnifiedPolicy oldPolicy,
            UnifiedPolicy newPolicy,
            boolean planContentChanged) throws EdgeServiceFault {
        updatePolicyD2DRoleTable(newPolicy);
        return false;
    }

    /**
     * Replaces a null UUID with the empty string and stores it. removeTask's empty check still
     * treats this value as missing.
     */
    @Override
    public String getTaskUUID() {
        taskUuid = taskUuid == null ? "" : taskUuid;
        return taskUuid;
    }

    /**
     * Deletes the role rows of this task UUID. When it runs before the save hooks above, which add
     * rows for the same UUID, a save replaces the rows rather than adding duplicates.
     */
    @Override
    public void doPreSavePolicy(UnifiedPolicy policy) throws EdgeServiceFault {
        this.policyManagementServiceImpl.deleteD2DRoleByPlanTaskUUID(taskUuid);
    }

    /**
     * Merges AR deployment tasks and AR undeployment tasks separately. After merging deployments,
     * it drops from taskList every deployment task of a policy that still needs an agent installed
     * for its proxy, whether or not that task is an AR task.
     */
    @Override
    public void process(List<PolicyDeploymentBaseTask> taskList) {
        List<PolicyDeploymentBaseTask> ARDeployTasks = this.policyManagementServiceImpl.getDeploymentTasksByType(taskList, PlanTaskType.AssuredRecovery);
        if (null != ARDeployTasks && !ARDeployTasks.isEmpty()) {
            mergeAssuredRecoveryTask(ARDeployTasks);
            AgentInstallationInPlanHelper agentInstall = new AgentInstallationInPlanHelper();
            Iterator<PolicyDeploymentBaseTask> it = taskList.iterator();
            while (it.hasNext()) {
                PolicyDeploymentBaseTask task = it.next();
                // Removal goes through the iterator so the list can be changed while it is
                // traversed.
                if (task instanceof PolicyDeploymentTask && agentInstall.needInstallAgentForProxy(((PolicyDeploymentTask) task).getPolicyId())) {
                    it.remove();
                }
            }
        }
        List<PolicyDeploymentBaseTask> ARUnDeployTasks = this.policyManagementServiceImpl.getUnDeploymentTasksByType(taskList, PlanTaskType.AssuredRecovery);
        if (null != ARUnDeployTasks && !ARUnDeployTasks.isEmpty()) {
            mergeAssuredRecoveryTask(ARUnDeployTasks);
        }
    }

    /**
     * For each merge key, the first task collects the host ids of the tasks in its group as its
     * list parameter. Later tasks without a list parameter contribute their host id and lose their
     * AR deployment, so only the first task deploys to the proxies.
     */
    private void mergeAssuredRecoveryTask(List<PolicyDeploymentBaseTask> taskList) {
        Map<String, List<PolicyDeploymentBaseTask>> taskMap = this.policyManagementServiceImpl.getMergedTasksByMergeKey(taskList);

        Iterator<String> iterator = taskMap.keySet().iterator();
        while (iterator.hasNext()) {
            String mergeKey = iterator.next();
            List<PolicyDeploymentBaseTask> deployPolicyTasks = taskMap.get(mergeKey);
            if (null != deployPolicyTasks && !deployPolicyTasks.isEmpty()) {
                PolicyDeploymentBaseTask firstDeployTask = deployPolicyTasks.get(0);
                List taskParameters = new ArrayList<>();
                // An existing list parameter on the first task is appended to in place. Otherwise
                // a new list starts with the first task's own host id.
                if (firstDeployTask.getTaskParameters() != null && firstDeployTask.getTaskParameters() instanceof List<?>) {
                    taskParameters = (List) firstDeployTask.getTaskParameters();
                } else {
                    taskParameters.add(firstDeployTask.getHostId());
                }
                for (int i = 1; i < deployPolicyTasks.size(); i++) {
                    PolicyDeploymentBaseTask deployTask = deployPolicyTasks.get(i);
                    // Tasks that already carry a list parameter are left as they are: their ids
                    // are not added and they keep their AR deployment. With three list-less tasks
                    // for hosts 5, 7 and 9, the first task ends up with [5, 7, 9].
                    if (deployTask.getTaskParameters() == null || !(deployTask.getTaskParameters() instanceof List<?>)) {
                        taskParameters.add(deployTask.getHostId());
                        // Only AR deployments are removed, through the iterator. Other deployments
                        // on the merged-away tasks still run for their own host.
                        List<ITaskDeployment> deployments = deployTask.getDeployments();
                        Iterator<ITaskDeployment> it = deployments.iterator();
                        while (it.hasNext()) {
                            ITaskDeployment deployment = it.next();
                            if (deployment instanceof AssuredRecoveryTestTaskDeployment) {
                                it.remove();
                            }
                        }
                    }
                }
                firstDeployTask.setTaskParameters(taskParameters);
            }
        }
    }

    /**
     * After a backup, AR or conversion task this deployment always starts, even if that task
     * failed. After any other task type it runs only when the previous deployment succeeded.
     */
    @Override
    public boolean checkIfStartDeploy(boolean previousTaskDeployResult, TaskType previousTaskType) {
        if (previousTaskType == TaskType.BackUP || previousTaskType == TaskType.AssuredRecovery || previousTaskType == TaskType.Conversion) {
            return true;
        }
        return previousTaskDeployResult;
    }

    /**
     * Pushes the current session passwords of hosts imported from an RPS replica to the AR proxies
     * of their plans. It keeps only hosts whose plan has both an MSP server replication task and
     * an AR task, groups them by policy id, and sends each group to every Windows and Linux AR
     * proxy of that policy.
     */
    public void updateSessionPassword(List<Integer> hostIdList) throws EdgeServiceFault {

        if (hostIdList == null) {
            logger.error("[AssuredRecoveryTaskDeploy] updateSessionPassword The host id list is empty.");
            return;
        }

        Map<Integer, List<Integer>> policyMaps = new HashMap<>();

        for (Integer hostId : hostIdList) {
            EdgeHost host = HostInfoCache.getInstance().getHostInfo(hostId);
            if (host == null) {
                logger.error("[AssuredRecoveryTaskDeploy] cannot find host by Id. id=" + hostId);
                continue;
            }

            // Hosts of any other type are skipped with a warning.
            if (!HostTypeUtil.isNodeImportFromRPSReplica(host.getRhostType())) {
                logger.warn("[AssuredRecoveryTaskDeploy] skip this node hostId=" + hostId + " because this node is not a MSPNode.");
                continue;
            }

            PolicyHostMap policy = this.policyManagementServiceImpl.getPolicyHostMapByHostId(hostId);
            if (policy == null) {
                logger.warn("[AssuredRecoveryTaskDeploy] updateSessionPassword skip this hostId hostId=" + hostId + " because it has no plan.");
                continue;
            } else if (policy != null && policy.getPlan() != null) {
                // The content-flag checks run only when the map entry has a plan object. An entry
                // without one passes through and its host is grouped under its policy id.
                int policyContentFlag = policy.getPlan().getContentFlag();

                if (!Utils.hasMSPServerReplicationTask(policyContentFlag)) {
                    logger.warn("[AssuredRecoveryTaskDeploy] updateSessionPassword skip this plan planId=" + policy.getPolicyid()
                            + " because this plan is not MSPServerPlan.");
                    continue;
                }

                if (!Utils.hasAssureRecveryTask(policyContentFlag)) {
                    logger.warn("[AssuredRecoveryTaskDeploy] updateSessionPassword skip this plan planId=" + policy.getPolicyid()
                            + " because this plan has no ARTask.");
                    continue;
                }
            }

            // Groups host ids by policy id so each proxy is contacted once per policy, not once
            // per host.
            List<Integer> policyNodesList = null;
            if (policyMaps.containsKey(policy.getPolicyid())) {
                policyNodesList = policyMaps.get(policy.getPolicyid());
                policyNodesList.add(hostId);
            } else {
                policyNodesList = new ArrayList<Integer>();
                policyMaps.put(policy.getPolicyid(), policyNodesList);
                policyNodesList.add(hostId);
            }
        }

        logger.info("[AssuredRecoveryTaskDeploy] updateSessionPassword policyMaps=" + (policyMaps == null ? "null" : policyMaps.size()));
        if (policyMaps.isEmpty()) {
            logger.warn("[AssuredRecoveryTaskDeploy] updateSessionPassword policyMaps is empty.");
            return;
        }

        Iterator<Integer> iterator = policyMaps.keySet().iterator();
        while (iterator.hasNext()) {
            Integer key = iterator.next();
            logger.info("[AssuredRecoveryTaskDeploy] updateSessionPasswordToWindowsProxy policyId=" + key);
            // The proxy's role decides the transport. An exception from one proxy propagates and
            // stops the remaining policies and proxies.
            List<NodePlanRoleMap> allProxys = this.policyManagementServiceImpl.getProxyListByPolicyId(key.intValue());
            for (NodePlanRoleMap proxy : allProxys) {
                if (proxy.getRole() == D2DRole.ASSURED_RECOVERY_WINDOWS.getValue()) {
                    updateSessionPasswordToWindowsProxy(proxy.getNodeId(), policyMaps.get(key));
                } else if (proxy.getRole() == D2DRole.ASSURED_RECOVERY_LINUX.getValue()) {
                    updateSessionPasswordToLinuxProxy(proxy.getNodeId(), policyMaps.get(key));
                } else {
                    logger.debug("[AssuredRecoveryTaskDeploy] updateSessionPasswordToWindowsProxy policyId=" + key
                            + " d2dRole=" + proxy.getRole());
                }
            }
        }
    }

    /**
     * Builds one node configuration per host with its D2D UUID and session passwords, then sends
     * them all in one call. Hosts without detail information are skipped. A host with no passwords
     * is still sent, with its password list left unset.
     */
    private void updateSessionPasswordToLinuxProxy(int linuxProxyId, List<Integer> hostids) throws EdgeServiceFault {

        try (LinuxD2DConnection connection = connectionFactory.createLinuxD2DConnection(linuxProxyId)) {
            logger.info("updateSessionPasswordToLinuxProxy begin connection: linuxProxyId=" + linuxProxyId);

            ILinuximagingService service = connection.getService();

            List<NodeConfiguration> nodeConfigurations = new ArrayList<NodeConfiguration>();
            for (Integer hostid : hostids) {
                NodeConfiguration config = new NodeConfiguration();

                NodeDetail node = this.nodeService.getNodeDetailInformation(hostid);
                if (node == null) {
                    logger.error("updateSessionPasswordToLinuxProxy cannot find node by hostid:" + hostid);
                    continue;
                }
                config.setNodeUUID(node.getD2DUUID());
                List<String> nodeConfigPswList = new ArrayList<String>();
                List<SessionPassword> passwordList = this.nodeService.getSessionPasswordForHost(hostid);
                if (passwordList != null && passwordList.size() > 0) {
                    for (SessionPassword sessionPassword : passwordList) {
                        nodeConfigPswList.add(sessionPassword.getPassword());
                    }
                }

                logger.debug("updateSessionPasswordToLinuxProxy linuxProxyId=" + linuxProxyId
                        + "hostid=" + hostid
                        + " nodeConfigPswList=" + (nodeConfigPswList == null ? "null" : nodeConfigPswList.size()));

                if (nodeConfigPswList != null && nodeConfigPswList.size() > 0) {
                    config.setSessionPasswords(nodeConfigPswList);
                }

                nodeConfigurations.add(config);
            }
            logger.debug("updateSessionPasswordToLinuxProxy linuxProxyId=" + linuxProxyId
                    + "nodeConfigurations.size=" + nodeConfigurations.size() + " begin");
            // On failure an error activity entry with host id 0 is written before the exception is
            // rethrown, so the proxy failure is visible in the activity log as well as to the
            // caller.
            try {
                service.configureNodeInfo(nodeConfigurations);
            } catch (Exception e) {
                String message =
                        EdgeCMWebServiceMessages.getMessage("saveSessionPasswordToProxyFail");

                writeActivityLog(Module.Common, Severity.Error,
                        message, 0, linuxProxyId);
                throw e;
            }

            logger.debug("updateSessionPasswordToLinuxProxy linuxProxyId=" + linuxProxyId
                    + "nodeConfigurations.size=" + nodeConfigurations.size() + " end");

            // The success entry is written once per proxy, not per host.
            String message = EdgeCMWebServiceMessages.getMessage("saveSessionPasswordToProxySuccessful");

            writeActivityLog(Module.Common, Severity.Information,
                    message, 0, linuxProxyId);
        }
    }

    /**
     * Sends each host's passwords over one D2D connection, one host at a time, and writes a
     * success or failure activity entry per host. The first failure is rethrown, which skips the
     * remaining hosts.
     */
    private void updateSessionPasswordToWindowsProxy(int winProxyId, List<Integer> hostids) throws EdgeServiceFault {

        try (D2DConnection connection = connectionFactory.createD2DConnection(winProxyId)) {
            for (Integer hostid : hostids) {
                logger.debug("[AssuredRecoveryTaskDeploy] updateSessionPasswordToWindowsProxy winProxyId=" + winProxyId
                        + "hostid=" + hostid + " begin");
                try {
                    connection.getService().updateMspSessionPassword(populateSesionPassword(hostid));
                } catch (Exception e) {
                    String message = EdgeCMWebServiceMessages.getMessage(
                            "saveSessionPasswordToProxyFail");

                    writeActivityLog(Module.Common, Severity.Error,
                            message, hostid, winProxyId);
                    throw e;
                }
                String message = EdgeCMWebServiceMessages.getMessage("saveSessionPasswordToProxySuccessful");

                writeActivityLog(Module.Common, Severity.Information,
                        message, hostid, winProxyId);

                logger.debug("[AssuredRecoveryTaskDeploy] updateSessionPasswordToWindowsProxy winProxyId=" + winProxyId
                        + "hostid=" + hostid + " end");
            }
        }
    }

    /**
     * Builds the Windows update request from the host's cached D2D UUID and every stored session
     * password. The password list is always non-null and is empty when the host has none.
     */
    private SessionPasswordParameters populateSesionPassword(int hostId) throws EdgeServiceFault {

        SessionPasswordParameters param = new SessionPasswordParameters();

        String clientUUID = HostInfoCache.getInstance().getHostInfo(hostId).getD2DUUID();

        param.setNodeUUID(clientUUID);

        param.setPasswords(new ArrayList<String>());
        List<SessionPassword> passwordList = this.nodeService.getSessionPasswordForHost(hostId);
        if (passwordList != null && passwordList.size() > 0) {
            for (SessionPassword sessionPassword : passwordList) {
                param.getPasswords().add(sessionPassword.getPassword());
            }
        }

        logger.info("[AssuredRecoveryTaskDeploy] updateSessionPasswordToWindowsProxy hostid=" + hostId
                + " clientUUID=" + clientUUID
                + " password.size=" + param.getPasswords().size());

        return param;
    }

    /**
     * Writes an activity entry with job id 0 and an empty node name. Any failure while building or
     * adding it is logged and swallowed, so logging never changes the caller's result or its
     * exception.
     */
    private void writeActivityLog(Module module, Severity severity,
            String message, int hostId, int serverHostId) {
        try {
            ActivityLog log = new ActivityLog();
            log.setJobId(0L);
            log.setModule(module);
            log.setSeverity(severity);
            log.setHostId(hostId);
            log.setNodeName("");
            log.setServerHostId(serverHostId);
            log.setMessage(message);
            log.setTime(new Date());

            this.activityLogService.addLog(log);
        } catch (Exception e) {
            logger.error("Error writting activity log. Severity: " + severity
                    + ", Message: " + message, e);
        }
    }
}
