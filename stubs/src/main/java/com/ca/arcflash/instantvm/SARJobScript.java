package com.ca.arcflash.instantvm;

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
    public static class SessionFilter {
        private int sessionTimeGroup;
        private long laterThanTime;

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
}
