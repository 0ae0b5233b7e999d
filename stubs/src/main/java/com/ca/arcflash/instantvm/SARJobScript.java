package com.ca.arcflash.instantvm;

import java.io.Serializable;
import java.util.List;

/**
 * The agent's assured-recovery job script types (outside code: only the members the console uses).
 */
public class SARJobScript {

    /** A plan's assured-recovery job as sent to the agent on a proxy node. */
    public static class AssuredRecoveryJobScript {
        private String planUUID;
        private String planGlobalUUID;
        private String planName;
        private int planState;
        private List<AssuredRecoveryNode> arNodes;
        private boolean mspPlan;
        private List<AssuredRecoveryTestInfo> arTestInfos;

        public void setMspPlan(boolean mspPlan) {
            this.mspPlan = mspPlan;
        }

        public List<AssuredRecoveryTestInfo> getArTestInfos() {
            return arTestInfos;
        }

        public void setArTestInfos(List<AssuredRecoveryTestInfo> arTestInfos) {
            this.arTestInfos = arTestInfos;
        }

        public String getPlanUUID() {
            return planUUID;
        }

        public void setPlanUUID(String planUUID) {
            this.planUUID = planUUID;
        }

        public String getPlanGlobalUUID() {
            return planGlobalUUID;
        }

        public void setPlanGlobalUUID(String planGlobalUUID) {
            this.planGlobalUUID = planGlobalUUID;
        }

        public String getPlanName() {
            return planName;
        }

        public void setPlanName(String planName) {
            this.planName = planName;
        }

        public int getPlanState() {
            return planState;
        }

        public void setPlanState(int planState) {
            this.planState = planState;
        }

        public List<AssuredRecoveryNode> getArNodes() {
            return arNodes;
        }

        public void setArNodes(List<AssuredRecoveryNode> arNodes) {
            this.arNodes = arNodes;
        }
    }

    /** A node whose sessions an assured-recovery job tests, with the account to reach it. */
    public static class AssuredRecoveryNode {
        private String nodeUUID;
        private String nodeName;
        private String nodeAuthID;
        private String password;
        private String userName;
        private boolean isAgentlessBackup;
        private AgentlessNodeProxy agentlessNodeProxy;
        private String protocol;
        private int port;

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setIsAgentlessBackup(boolean isAgentlessBackup) {
            this.isAgentlessBackup = isAgentlessBackup;
        }

        public void setAgentlessNodeProxy(AgentlessNodeProxy agentlessNodeProxy) {
            this.agentlessNodeProxy = agentlessNodeProxy;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getNodeUUID() {
            return nodeUUID;
        }

        public void setNodeUUID(String nodeUUID) {
            this.nodeUUID = nodeUUID;
        }

        public String getNodeName() {
            return nodeName;
        }

        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }

        public String getNodeAuthID() {
            return nodeAuthID;
        }

        public void setNodeAuthID(String nodeAuthID) {
            this.nodeAuthID = nodeAuthID;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * Which sessions a job tests: time group 1 means no date limit, any other group the sessions
     * later than laterThanTime (epoch milliseconds).
     */
    public static class SessionFilter implements Serializable {
        private static final long serialVersionUID = 1L;
        private int sessionTimeGroup;
        private long laterThanTime;
        private long backupPeriod;

        /** Bits of the backup kinds tested: 1 daily, 2 weekly, 4 monthly. */
        public long getBackupPeriod() {
            return backupPeriod;
        }

        public int getSessionTimeGroup() {
            return sessionTimeGroup;
        }

        public void setSessionTimeGroup(int sessionTimeGroup) {
            this.sessionTimeGroup = sessionTimeGroup;
        }

        public long getLaterThanTime() {
            return laterThanTime;
        }

        public void setLaterThanTime(long laterThanTime) {
            this.laterThanTime = laterThanTime;
        }
    }

    /** The proxy an agentless node is backed up through, with the account to reach it. */
    public static class AgentlessNodeProxy {
        private String nodeAuthID;
        private String nodeName;
        private String nodeUUID;
        private String password;
        private int port;
        private String protocol;
        private String userName;

        public String getNodeAuthID() {
            return nodeAuthID;
        }

        public void setNodeAuthID(String nodeAuthID) {
            this.nodeAuthID = nodeAuthID;
        }

        public String getNodeName() {
            return nodeName;
        }

        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }

        public String getNodeUUID() {
            return nodeUUID;
        }

        public void setNodeUUID(String nodeUUID) {
            this.nodeUUID = nodeUUID;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getProtocol() {
            return protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    /** One assured-recovery test of a plan task: the sessions, how they are tested, when and on what. */
    public static class AssuredRecoveryTestInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String taskUUID;
        private SessionInfo sessionInfo;
        private List<TestMethod> testMethods;
        private int assuredRecoveryAlertType;
        private com.ca.arcflash.jobscript.alert.EmailModel emailModel;
        private com.ca.arcflash.webservice.data.AdvanceSchedule advanceSchedule;
        private HypervisorInfo hypervisorInfo;
        private VMInfo vmInfo;

        public String getTaskUUID() {
            return taskUUID;
        }

        public void setTaskUUID(String taskUUID) {
            this.taskUUID = taskUUID;
        }

        public SessionInfo getSessionInfo() {
            return sessionInfo;
        }

        public List<TestMethod> getTestMethods() {
            return testMethods;
        }

        public void setTestMethods(List<TestMethod> testMethods) {
            this.testMethods = testMethods;
        }

        public int getAssuredRecoveryAlertType() {
            return assuredRecoveryAlertType;
        }

        public com.ca.arcflash.jobscript.alert.EmailModel getEmailModel() {
            return emailModel;
        }

        public com.ca.arcflash.webservice.data.AdvanceSchedule getAdvanceSchedule() {
            return advanceSchedule;
        }

        public void setAdvanceSchedule(com.ca.arcflash.webservice.data.AdvanceSchedule advanceSchedule) {
            this.advanceSchedule = advanceSchedule;
        }

        public HypervisorInfo getHypervisorInfo() {
            return hypervisorInfo;
        }

        public VMInfo getVmInfo() {
            return vmInfo;
        }
    }
}
