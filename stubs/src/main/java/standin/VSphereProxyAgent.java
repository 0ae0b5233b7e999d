/*
 * Stand-in for the backup agent's service on a vSphere proxy node, for plans on VMs and
 * auto-protected containers. The agent cannot run here, so a proxy is started in-process under its
 * host name (a host name no proxy was started under is unknown). It sees the VMs added to it,
 * keeps the plans it is sent for VMs and for containers (with their VMs and the entities they leave
 * out), and removes them on request; VMs it does not see and VMs or containers holding no plan of
 * the type get an error.
 */
package standin;

import com.ca.arcflash.instantvm.AutoProtecteeInfo;
import com.ca.arcflash.webservice.IAutoProtectionPolicyService;
import com.ca.arcflash.webservice.edge.data.policy.PolicyDeploymentError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VSphereProxyAgent implements IAutoProtectionPolicyService {

    /** A plan on a VM, or on a container with the VMs it was sent and the entities it leaves out. */
    public static class Plan {
        public final int policyType;
        public final String planUuid;
        public final String taskUuid;
        public final List<String> vms;
        public final Set<AutoProtecteeInfo> excludes;
        /** False once the console removed the plan but asked to keep its settings. */
        public boolean managed = true;

        Plan(int policyType, String planUuid, String taskUuid, List<String> vms, Set<AutoProtecteeInfo> excludes) {
            this.policyType = policyType;
            this.planUuid = planUuid;
            this.taskUuid = taskUuid;
            this.vms = vms;
            this.excludes = excludes;
        }
    }

    private static final Map<String, VSphereProxyAgent> proxies = new HashMap<String, VSphereProxyAgent>();

    private final Set<String> visibleVms = new HashSet<String>();

    private final Map<String, Plan> vmPlans = new HashMap<String, Plan>();

    private final Map<String, Plan> containerPlans = new HashMap<String, Plan>();

    public static synchronized VSphereProxyAgent start(String hostName) {
        VSphereProxyAgent proxy = new VSphereProxyAgent();
        proxies.put(hostName, proxy);
        return proxy;
    }

    /** The proxy started under the host name, or null when there is none. */
    public static synchronized VSphereProxyAgent find(String hostName) {
        return proxies.get(hostName);
    }

    /** A VM the proxy sees from now on. */
    public synchronized void addVm(String vmInstanceUuid) {
        visibleVms.add(vmInstanceUuid);
    }

    public synchronized Plan getVmPlan(String vmInstanceUuid) {
        return vmPlans.get(vmInstanceUuid);
    }

    public synchronized Plan getContainerPlan(String containerUuid) {
        return containerPlans.get(containerUuid);
    }

    @Override
    public synchronized List<PolicyDeploymentError> deployPolicy(int policyType, String planUuid, String taskUuid, List<String> vmInstanceUuids,
            Map<String, List<String>> containerVms, Map<String, Set<AutoProtecteeInfo>> containerExcludes) {
        List<PolicyDeploymentError> errors = new ArrayList<PolicyDeploymentError>();
        for (String vm : seen(vmInstanceUuids, errors)) {
            vmPlans.put(vm, new Plan(policyType, planUuid, taskUuid, null, null));
        }
        for (Map.Entry<String, List<String>> container : containerVms.entrySet()) {
            containerPlans.put(container.getKey(), new Plan(policyType, planUuid, taskUuid, seen(container.getValue(), errors),
                    containerExcludes.get(container.getKey())));
        }
        return errors;
    }

    /** The VMs the proxy sees; an error for each other one. */
    private List<String> seen(List<String> vms, List<PolicyDeploymentError> errors) {
        List<String> seen = new ArrayList<String>();
        for (String vm : vms) {
            if (visibleVms.contains(vm)) {
                seen.add(vm);
            } else {
                errors.add(error(vm, null, "VMNotFound"));
            }
        }
        return seen;
    }

    @Override
    public synchronized List<PolicyDeploymentError> removePolicy(int policyType, boolean keepSettings, List<String> vmInstanceUuids,
            List<String> containerUuids) {
        List<PolicyDeploymentError> errors = new ArrayList<PolicyDeploymentError>();
        for (String vm : vmInstanceUuids) {
            if (!remove(vmPlans, vm, policyType, keepSettings)) {
                errors.add(error(vm, null, "NoPlanOnVM"));
            }
        }
        for (String container : containerUuids) {
            if (!remove(containerPlans, container, policyType, keepSettings)) {
                errors.add(error(null, container, "NoPlanOnContainer"));
            }
        }
        return errors;
    }

    private static PolicyDeploymentError error(String vmInstanceUuid, String containerUuid, String errorCode) {
        PolicyDeploymentError error = new PolicyDeploymentError();
        error.setVmInstanceUuid(vmInstanceUuid);
        error.setContainerUuuid(containerUuid);
        error.setErrorCode(errorCode);
        return error;
    }

    /** False when the entity holds no plan of the type. */
    private static boolean remove(Map<String, Plan> plans, String uuid, int policyType, boolean keepSettings) {
        Plan plan = plans.get(uuid);
        if (plan == null || plan.policyType != policyType) {
            return false;
        }
        if (keepSettings) {
            plan.managed = false;
        } else {
            plans.remove(uuid);
        }
        return true;
    }
}
