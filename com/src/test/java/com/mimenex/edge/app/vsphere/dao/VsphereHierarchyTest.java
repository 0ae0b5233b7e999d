/*
 * Builds the tree described on the class from raw esx rows linked by entity maps. It then checks
 * the parent walk, the descendant query and the deletes on those maps. A separate test covers the
 * two-way lookup of the entity-host map table.
 */
package com.mimenex.edge.app.vsphere.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.mimenex.edge.app.base.appdaos.EdgeEsx;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityMap;
import com.mimenex.edge.app.base.dao.support.DaoTestSupport;
import com.mimenex.edge.app.vsphere.dao.impl.EdgeEsxDaoImpl;
import com.mimenex.edge.app.vsphere.dao.impl.EdgeVsphereEntityHostMapDaoImpl;
import com.mimenex.edge.app.vsphere.dao.impl.EdgeVsphereEntityMapDaoImpl;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * vCenter 1 holds data center 2, which holds folder 3 with the VMs 4 and 5.
 */
class VsphereHierarchyTest extends DaoTestSupport {

    private final EdgeVsphereEntityMapDaoImpl entityMaps = new EdgeVsphereEntityMapDaoImpl();

    private void hierarchy() {
        sql("INSERT INTO as_edge_esx (id, hostname, servertype) VALUES (1, 'vc', 1), (2, 'dc', 4), (3, 'folder', 5), (4, 'vm-a', 3), (5, 'vm-b', 3)");
        inTransaction(() -> {
            entityMaps.addOrUpdate(2, 1, 0);
            entityMaps.addOrUpdate(3, 2, 0);
            entityMaps.addOrUpdate(4, 3, 0);
            entityMaps.addOrUpdate(5, 3, 0);
            // An extra map with related type 1 links VM 5 straight to vCenter 1, beside its type-0
            // map to folder 3.
            entityMaps.addOrUpdate(5, 1, 1);
        });
    }

    /**
     * A set makes the checks ignore the order in which the DAO returns maps.
     */
    private static Set<Integer> ids(Set<VsphereEntityMap> maps) {
        return maps.stream().map(VsphereEntityMap::getEntityId).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    void parentsAndChildrenFollowTheImmediateMaps() {
        hierarchy();

        List<EdgeEsx> parents = new EdgeEsxDaoImpl().queryAllParentByEntityId(5);
        // The walk starts with the entity itself and climbs through folder, data center and
        // vCenter; an unknown id gives an empty list.
        assertEquals(Arrays.asList(5, 3, 2, 1), parents.stream().map(EdgeEsx::getId).collect(Collectors.toList()));
        assertTrue(new EdgeEsxDaoImpl().queryAllParentByEntityId(99).isEmpty());

        assertEquals(new TreeSet<Integer>(Arrays.asList(4, 5)), ids(entityMaps.queryAllChildByContainerId(3)));
        // The children of 1 are all its descendants, not just data center 2; VM 4, a leaf, has
        // none.
        assertEquals(new TreeSet<Integer>(Arrays.asList(2, 3, 4, 5)), ids(entityMaps.queryAllChildByContainerId(1)));
        assertTrue(entityMaps.queryAllChildByContainerId(4).isEmpty());
    }

    @Test
    void entityMapsAreDeletedByEntityOrByRelatedEntity() {
        hierarchy();
        inTransaction(() -> {
            entityMaps.addOrUpdate(4, 2, 0);
            // Afterwards the maps 2 to 1, 3 to 2 and 4 to 2 remain. The first delete removes every
            // type-0 map under folder 3, and the second removes VM 5's type-1 map to vCenter 1.
            entityMaps.deleteByRelatedEntityIdAndRelatedType(3, 0);
            entityMaps.deleteByEntityIdAndRelatedType(5, 1);
        });
        assertEquals(2, entityMaps.queryByEntityIdAndRelatedType(4, 0).get(0).getRelatedEntityId());
        assertTrue(entityMaps.queryByEntityIdAndRelatedType(5, 0).isEmpty());
        assertEquals(3, count("as_edge_vsphere_entity_map"));
    }

    @Test
    void entityHostMapLooksUpBothWays() {
        sql("INSERT INTO as_edge_vsphere_entity_host_map (hostId, entityId) VALUES (40, 4), (50, 5), (60, 6), (61, 6)");
        EdgeVsphereEntityHostMapDaoImpl dao = new EdgeVsphereEntityHostMapDaoImpl();

        assertEquals(4, dao.queryEntityIdByHostID(40));
        assertEquals(50, dao.queryHostIdByEntityId(5));
        assertEquals(0, dao.queryEntityIdByHostID(99));
        assertEquals(0, dao.queryHostIdByEntityId(99));
        // Entity 6 maps to two hosts and, like an unknown id, is expected to give 0.
        assertEquals(0, dao.queryHostIdByEntityId(6));
    }
}
