-- Tables that only plain JDBC writes; the persistence unit creates the rest from the entities.
CREATE TABLE IF NOT EXISTS as_edge_vsphere_vm_detail (entityId INT PRIMARY KEY, status INT, vmName VARCHAR(255), esxHost VARCHAR(255), vmXPath VARCHAR(1024), vmGuestOS VARCHAR(255));
CREATE TABLE IF NOT EXISTS as_edge_gateway_entity_map (gatewayId INT, entityId INT, entityType INT);
-- The passwords of a node's backup sessions (encrypted), e.g. of nodes replicated in from a recovery point server.
CREATE TABLE IF NOT EXISTS as_edge_session_password (hostId INT, password VARCHAR(1024));
-- Hyper-V VMs by instance uuid (vSphere auto-protection deployment)
CREATE TABLE IF NOT EXISTS as_edge_hyperv_host_map (hostId INT PRIMARY KEY, hypervId INT, vmInstanceUuid VARCHAR(255));
