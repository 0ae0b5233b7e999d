/*
 * Tests how NotifyForAutoProtectionHandlerBuilder applies VM change notices for a protected VM
 * group; each notify call builds handlers for a list of changes on one plan and collects one
 * response per change that could not be applied. The setup makes the group plan 10's protected
 * container and gives it a vSphere proxy agent holding three VMs, with vm-c already carrying plan
 * 11 on that agent. The first test follows one group through adding, deleting and excluding VMs
 * and deleting the group, checking node rows, entity relations, plan map rows and what the agent
 * holds after each step. The second checks the answer to each kind of change that cannot be
 * applied.
 */
package com.ca.mimenex.edge.app.base.webservice.node.hypervisor;

import static com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeInfo.ChangeStatus.ADD_VM;
import static com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeInfo.ChangeStatus.DELETE_GROUP;
import static com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeInfo.ChangeStatus.DELETE_VM;
import static com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeInfo.ChangeStatus.EXCLUDE_VM;
import static com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeResponseInfo.ChangeResponseStatus.INVALID_VM_MORID_PATH;
import static com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeResponseInfo.ChangeResponseStatus.NOT_FIND_CONTAINER;
import static com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeResponseInfo.ChangeResponseStatus.NOT_FIND_VM;
import static com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeResponseInfo.ChangeResponseStatus.NULL_PARAMS;
import static com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeResponseInfo.ChangeResponseStatus.POLICY_NOT_PROTECTED_ANY_CONTAINER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.arcflash.webservice.data.vsphere.VSphereBackupConfiguration;
import com.ca.arcflash.webservice.data.vsphere.VSphereProxy;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.PlanTaskType;
import com.ca.mimenex.edge.app.base.webservice.contract.policymanagement.unified.UnifiedPolicy;
import com.mimenex.edge.app.base.dao.support.EntityManagerHelper;
import com.ca.arcflash.instantvm.HypervisorType;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeInfo;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeInfo.ChangeStatus;
import com.ca.arcflash.webservice.data.vsphere.HypervisorEntityChangeResponseInfo;
import com.ca.arcflash.webservice.data.vsphere.VMInfo;
import com.ca.mimenex.edge.app.base.webservice.node.NodeEsxServiceImpl;
import com.mimenex.edge.app.base.dao.support.DaoTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import standin.VSphereProxyAgent;
import org.junit.jupiter.api.Test;

/**
 * vCenter 1 holds data center 2, which holds the ESX server 3 (gateway 5), the VM group plan 10
 * protects through its vSphere proxy (node 50). VM vm-c (entity 4, node 40) is already known and
 * protected by plan 11 as a node through the same proxy.
 */
class NotifyForAutoProtectionHandlerBuilderTest extends DaoTestSupport {

    @BeforeEach
    void vCenterWithAProtectedGroup() {
        // The morid values chain vCenter, data center and group; a VM's mor id path following this
        // chain is accepted, while one through another group is answered as invalid.
        sql("INSERT INTO as_edge_esx (id, hostname, servertype, uuid, morid) VALUES (1, 'vc', 1, 'vc-uuid', 'vc-mor'), "
                + "(2, 'dc', 4, 'dc-uuid', 'dc-mor'), (3, 'esx', 2, 'group-uuid', 'group-mor'), (4, 'vm-c', 3, 'vm-c', '')",
                "INSERT INTO as_edge_vsphere_entity_map (entityId, relatedEntityId, relationType) VALUES (2, 1, 0), (3, 2, 0)",
                "INSERT INTO as_edge_gateway_entity_map (gatewayId, entityId, entityType) VALUES (5, 3, 2)",
                "INSERT INTO as_edge_host (rhostid, rhostname, isVisible, vmInstanceUuid, dtype) VALUES (40, 'vm-c', 1, 'vm-c', 'EdgeHost')",
                "INSERT INTO as_edge_vsphere_entity_host_map (hostId, entityId) VALUES (40, 4)",
                "INSERT INTO as_edge_vsphere_vm_detail (entityId, status, vmName) VALUES (4, 1, 'vm-c')",
                "INSERT INTO as_edge_policy (id, uuid, name, status) VALUES (10, 'p10', 'plan-a', 0), (11, 'p11', 'plan-b', 0)",
                "INSERT INTO as_edge_policy_container_map (containerId, policyId, hypervisorType, deployStatus, deployFlags, deployReason) VALUES (3, 10, 0, 2, 0, 0)",
                "INSERT INTO as_edge_policy_host_map (hostid, policytype, policyid, deploystatus, deployflags, deployreason, nodeDeployType) VALUES (40, 6, 11, 2, 0, 0, 0)",
                "INSERT INTO as_edge_host (rhostid, rhostname, isVisible, dtype) VALUES (50, 'notice-proxy', 1, 'EdgeHost')",
                "INSERT INTO as_edge_connect_info (hostid, username) VALUES (50, 'admin')");
        VSphereProxy proxy = new VSphereProxy();
        proxy.setVSphereProxyHostID(50);
        proxy.setVSphereProxyName("notice-proxy");
        VSphereBackupConfiguration config = new VSphereBackupConfiguration();
        config.setvSphereProxy(proxy);
        config.setPlanTaskUUID("task-10");
        inTransaction(() -> {
            UnifiedPolicy plan = EntityManagerHelper.getEntityManager().find(UnifiedPolicy.class, 10);
            plan.setVSphereBackupConfiguration(config);
            plan.setProtectedContainerResources(Arrays.asList(3));
            // The content flag sets the single bit at WindowsVMBackup's ordinal.
            plan.setContentFlag(1 << PlanTaskType.WindowsVMBackup.ordinal());
            // Plan 11 is given the same backup configuration object, so it points at the same
            // proxy.
            EntityManagerHelper.getEntityManager().find(UnifiedPolicy.class, 11).setVSphereBackupConfiguration(config);
        });
        VSphereProxyAgent proxyAgent = VSphereProxyAgent.start("notice-proxy");
        for (String vm : new String[] { "vm-a", "vm-b", "vm-c" }) {
            proxyAgent.addVm(vm);
        }
        // Gives vm-c a p11 plan on the agent, matching its host map row for plan 11.
        proxyAgent.deployPolicy(3, "p11", "task-11", Arrays.asList("vm-c"), Collections.emptyMap(), Collections.emptyMap());
    }

    /**
     * Names derive from the instance uuid, so vm("vm-a", ...) reports host name "vm-a.example",
     * which the node-count assertion matches with 'vm-%.example'.
     */
    private static VMInfo vm(String instanceUuid, String morIdPath) {
        VMInfo vm = new VMInfo();
        vm.setVmInstanceUUID(instanceUuid);
        vm.setVmName(instanceUuid + "-name");
        vm.setVmHostName(instanceUuid + ".example");
        vm.setVmIP("10.0.0.1");
        vm.setPowerState(true);
        vm.setVmMorIDPath(morIdPath);
        return vm;
    }

    private static HypervisorEntityChangeInfo change(ChangeStatus status, String group, VMInfo... vms) {
        // Every change built here is for VMware.
        return new HypervisorEntityChangeInfo(status, HypervisorType.VMWARE, group, Arrays.asList(vms));
    }

    private static List<HypervisorEntityChangeResponseInfo> notify(int planId, HypervisorEntityChangeInfo... changes) throws Exception {
        // A new builder per call, so no handlers or results carry over between notify calls.
        NotifyForAutoProtectionHandlerBuilder builder = new NotifyForAutoProtectionHandlerBuilder(new NodeEsxServiceImpl());
        builder.createNotifyHandles(Arrays.asList(changes), planId);
        // An empty list means every change was applied.
        return builder.collectResult();
    }

    private static String statuses(List<HypervisorEntityChangeResponseInfo> responses) {
        // Each response reads "STATUS:uuid"; the group-level answers in the expected text have
        // nothing after the colon.
        return responses.stream().map(r -> r.getStatus() + ":" + r.getVmInstanceUuid()).collect(Collectors.joining(" "));
    }

    private static int hostOf(String instanceUuid) {
        // Read through Number so the id converts whatever numeric type the query returns.
        return ((Number) value("SELECT rhostid FROM as_edge_host WHERE vmInstanceUuid = '" + instanceUuid + "'")).intValue();
    }

    private static int esxOf(String instanceUuid) {
        return ((Number) value("SELECT id FROM as_edge_esx WHERE uuid = '" + instanceUuid + "'")).intValue();
    }

    /** Deploy status, flags and reason of a node's or container's map row for the plan. */
    private static String hostMap(int hostId, int planId) {
        // Four columns joined by '/', such as "3/0/0/1"; a missing row reads "null".
        return String.valueOf(value("SELECT deploystatus || '/' || deployflags || '/' || deployreason || '/' || nodeDeployType "
                + "FROM as_edge_policy_host_map WHERE hostid = " + hostId + " AND policyid = " + planId));
    }

    private static String containerMap() {
        return String.valueOf(value("SELECT deployStatus || '/' || deployFlags || '/' || deployReason FROM as_edge_policy_container_map WHERE containerId = 3 AND policyId = 10"));
    }

    private static List<String> proxyVms() {
        // Dereferences the agent's group plan directly, so it is only called while one is
        // deployed.
        return VSphereProxyAgent.find("notice-proxy").getContainerPlan("group-uuid").vms;
    }

    /**
     * Gives null when the entity has no relation of that type, as after a VM is deleted.
     */
    private static Object parent(int esxId, int relationType) {
        return value("SELECT relatedEntityId FROM as_edge_vsphere_entity_map WHERE entityId = " + esxId + " AND relationType = " + relationType);
    }

    @Test
    void noticesSaveVmsAndDeployThePlanThroughTheScheduler() throws Exception {
        // The Java literal holds single backslashes: the mor ids of vCenter, data center and
        // group, to which each VM's own id is appended.
        String path = "vc-mor\\dc-mor\\group-mor\\";
        assertEquals("", statuses(notify(10, change(ADD_VM, "group-uuid", vm("vm-a", path + "a"), vm("vm-b", path + "b"), vm("vm-c", path + "c")))));
        int vmA = hostOf("vm-a");
        int vmB = hostOf("vm-b");
        // Three visible nodes carry the VMs' host names, and none has a description.
        assertEquals(3, count("as_edge_host WHERE isVisible = 1 AND rhostname LIKE 'vm-%.example'"));
        assertEquals(0, count("as_edge_host WHERE nodeDescription <> ''"));
        // The two new VMs are mapped to the group's gateway 5.
        assertEquals(2, count("as_edge_gateway_entity_map WHERE gatewayId = 5 AND entityType = 1 AND entityId IN (" + vmA + ", " + vmB + ")"));
        for (String vm : new String[] { "vm-a", "vm-b", "vm-c" }) {
            // Every VM, old or new, is tied to group 3 under both relation types 0 and 1.
            assertEquals(3, parent(esxOf(vm), 0));
            assertEquals(3, parent(esxOf(vm), 1));
        }
        assertEquals("vm-a-name", value("SELECT vmName FROM as_edge_vsphere_vm_detail WHERE entityId = " + esxOf("vm-a")));
        // plan-b was taken off vm-c, then the scheduler deployed plan-a to the group and its VMs on its proxy
        assertEquals("null", hostMap(40, 11));
        assertEquals(null, VSphereProxyAgent.find("notice-proxy").getVmPlan("vm-c"));
        // The group's row reads status 3, flags 0, reason 8, and the agent's group plan carries
        // plan 10's task uuid with all three VMs.
        assertEquals("3/0/8", containerMap());
        assertEquals("task-10", VSphereProxyAgent.find("notice-proxy").getContainerPlan("group-uuid").taskUuid);
        assertEquals(Arrays.asList("vm-a", "vm-b", "vm-c"), proxyVms());
        // Both a new VM and the already known vm-c get plan 10 rows with node deploy type 1.
        assertEquals("3/0/0/1", hostMap(vmA, 10));
        assertEquals("3/0/0/1", hostMap(40, 10));

        assertEquals("", statuses(notify(10, change(DELETE_VM, "group-uuid", vm("vm-a", null)))));
        // The deleted VM's node stays with isVisible -1 while its link to the group is removed.
        assertEquals(-1, value("SELECT isVisible FROM as_edge_host WHERE rhostid = " + vmA));
        assertEquals(null, parent(esxOf("vm-a"), 0));
        // the plan was taken off vm-a (its map row goes) and the group deployed again without it
        assertEquals("null", hostMap(vmA, 10));
        assertEquals(Arrays.asList("vm-b", "vm-c"), proxyVms());

        // Excluding vm-b records an exclude row keyed by vm-b's entity id, drops its plan row and
        // deploys the group again without it.
        assertEquals("", statuses(notify(10, change(EXCLUDE_VM, "group-uuid", vm("vm-b", null)))));
        assertEquals(1, count("as_edge_policy_exclude_map WHERE containerId = " + esxOf("vm-b") + " AND policyId = 10 AND hypervisorType = 0"));
        assertEquals("null", hostMap(vmB, 10));
        assertEquals(Arrays.asList("vm-c"), proxyVms());

        // After the group is deleted, no host map row remains, vm-c's included, and no error was
        // logged at any step.
        assertEquals("", statuses(notify(10, change(DELETE_GROUP, "group-uuid"))));
        // the group and its VMs are taken off the plan at once
        assertEquals(null, VSphereProxyAgent.find("notice-proxy").getContainerPlan("group-uuid"));
        assertEquals("null", containerMap());
        assertEquals(0, count("as_edge_policy_host_map"));
        assertEquals(0, count("as_edge_activity_log WHERE severity = 'Error'"));
    }

    @Test
    void changesThatCannotBeAppliedAreAnswered() throws Exception {
        // Responses come in the order of the changes: an unknown group, a delete with no VMs, an
        // exclude of a VM nothing knows, and an add whose path runs through another group.
        assertEquals("NOT_FIND_CONTAINER: NULL_PARAMS: NOT_FIND_VM:ghost INVALID_VM_MORID_PATH:vm-x",
                statuses(notify(10, change(ADD_VM, "no-such-group", vm("vm-x", null)),
                        new HypervisorEntityChangeInfo(DELETE_VM, HypervisorType.VMWARE, "group-uuid", Collections.emptyList()),
                        change(EXCLUDE_VM, "group-uuid", vm("ghost", null)),
                        change(ADD_VM, "group-uuid", vm("vm-x", "vc-mor\\dc-mor\\other-mor\\x")))));
        // The rejected add saves no node for vm-x.
        assertEquals(0, count("as_edge_host WHERE vmInstanceUuid = 'vm-x'"));

        // Plan 11 protects no container, so its change gets one response,
        // POLICY_NOT_PROTECTED_ANY_CONTAINER.
        List<HypervisorEntityChangeResponseInfo> noContainers = notify(11, change(ADD_VM, "group-uuid", vm("vm-x", null)));
        assertEquals(new ArrayList<>(Arrays.asList(POLICY_NOT_PROTECTED_ANY_CONTAINER)),
                noContainers.stream().map(HypervisorEntityChangeResponseInfo::getStatus).collect(Collectors.toList()));
    }
}
