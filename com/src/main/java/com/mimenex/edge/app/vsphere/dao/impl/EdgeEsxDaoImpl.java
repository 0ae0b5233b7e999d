/*
 * Builds the ancestor list of an EdgeEsx entity by following its immediate-relation map up through
 * parent maps. The inherited findById supplies the starting entity and the last entry. The
 * relation maps reached through the entity's getEntityMaps supply every entry in between.
 */
package com.mimenex.edge.app.vsphere.dao.impl;

import com.mimenex.edge.app.base.dao.impl.BaseDaoImpl;
import com.mimenex.edge.app.vsphere.dao.IEdgeEsxJpaDao;
import com.ca.mimenex.edge.app.base.appdaos.EdgeEsx;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityMap;
import com.ca.mimenex.edge.app.base.webservice.contract.vSphere.VsphereEntityRelationType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class EdgeEsxDaoImpl extends BaseDaoImpl<EdgeEsx> implements IEdgeEsxJpaDao{

    @Override
    public List<EdgeEsx> queryAllParentByEntityId(int entityId) {
        EdgeEsx entityInfo = findById(entityId);
        List<EdgeEsx> outputList = new ArrayList<EdgeEsx>();
        if(entityInfo == null){
            return outputList;
        }
        outputList.add(entityInfo);
        List<VsphereEntityMap> vsphereEntityMaps = entityInfo.getEntityMaps();
        if(CollectionUtils.isNotEmpty(vsphereEntityMaps)){
            VsphereEntityMap vsphereEntityMap = null;
            for(VsphereEntityMap entityMap: vsphereEntityMaps){
                // Only the first map whose relation type equals the immediate ordinal is followed;
                // without one, the result holds just the entity.
                if(entityMap.getRelationType() == VsphereEntityRelationType.immediate.ordinal()){
                    vsphereEntityMap = entityMap;
                    break;
                }
            }
            if(vsphereEntityMap != null){
                while(vsphereEntityMap.getParent() != null){
                    outputList.add(vsphereEntityMap.getParent().getEsx());
                    vsphereEntityMap = vsphereEntityMap.getParent();
                }
                // After the loop the map has no parent, and its related entity id names the last
                // entry, which is added only when found. Example: an entity whose map M1 has
                // parent M2, where M2 has no parent, gives [entity, M2's esx, entity for M2's
                // related id].
                EdgeEsx serverInfo = findById(vsphereEntityMap.getRelatedEntityId());
                if(serverInfo != null){
                    outputList.add(serverInfo);
                }
            }
        }
        return outputList;
    }
}
