/*
 * Runs forever, finding cloud-hosted Linux backup servers and starting a license-polling task for
 * each newly seen one. Every `frequency` milliseconds it reads hosts by AWS cloud type, keeps
 * those of the region chosen from where this process runs, and compares them by id against the
 * hosts it has seen in earlier passes. Each new host that has the Linux backup server bit gets a
 * `QueryLicense` task in the shared cached pool. That task keeps asking its server for license
 * requirements, checks each one against the central license, and sends the results back.
 */
package com.ca.mimenex.edge.app.base.webservice.linux;

import com.ca.mimenex.edge.app.base.appdaos.EdgeHost;
import com.ca.mimenex.edge.app.base.appdaos.IEdgeHostMgrDao;
import com.ca.mimenex.edge.app.base.common.connection.IConnectionFactory;
import com.ca.mimenex.edge.app.base.common.connection.LinuxD2DConnection;
import com.ca.mimenex.edge.app.base.dao.impl.DaoFactory;
import com.ca.mimenex.edge.app.base.schedulers.EdgeExecutors;
import com.ca.mimenex.edge.app.base.util.CommonUtil;
import com.ca.mimenex.edge.app.base.webservice.EdgeFactory;
import com.ca.mimenex.edge.app.base.webservice.contract.common.Utils;
import com.ca.mimenex.edge.app.base.webservice.contract.node.CloudType;
import com.ca.mimenex.edge.app.base.webservice.contract.node.ProtectionType;
import com.ca.mimenex.linuximaging.webservice.ILinuximagingService;
import com.ca.mimenex.linuximaging.webservice.data.license.LicenseResult;
import com.ca.mimenex.linuximaging.webservice.data.license.LicensedMachine;
import com.ca.mimenex.linuximaging.webservice.edge.IEdgeService4LinuxD2D;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class QueryCloudLicenseThread implements Runnable {
	private static Logger logger = Logger
			.getLogger(QueryCloudLicenseThread.class);

	private IEdgeHostMgrDao hostMgrDao = DaoFactory
			.getDao(IEdgeHostMgrDao.class);

	/**
	 * Milliseconds, so 5000 is five seconds. Both the discovery loop and every per-host license
	 * loop sleep for this value.
	 */
	public static int frequency = 5000;

	public QueryCloudLicenseThread() {
	}

	@Override
	public void run() {

		// just for testing
		if (null != System.getenv("DAISY_TESTING")
				&& System.getenv("DAISY_TESTING").equals("1")) {
			List<EdgeHost> hostsNewAdded = new ArrayList<EdgeHost>();

			hostMgrDao.as_edge_host_list(-31, 1, hostsNewAdded);
			if (hostsNewAdded.size() > 0) {
				for (EdgeHost host : hostsNewAdded) {
					if (Utils.hasBit(host.getProtectionTypeBitmap(),
							ProtectionType.LINUX_D2D_SERVER)) {
						logger.info("Linux backup server test: "
								+ host.getRhostname());
						EdgeExecutors.getCachedPool().submit(
								new QueryLicense(host.getRhostid()));
					}
				}
			}
		}

		// Kept across iterations and only ever grows. It holds every host already examined, so the
		// loop hands each host id to at most one task.
		List<EdgeHost> hostsAll = new ArrayList<EdgeHost>();
		while (true) {
			List<EdgeHost> hosts = new ArrayList<EdgeHost>();
			List<EdgeHost> hostsAWSChina = new ArrayList<EdgeHost>();
			List<EdgeHost> hostsAWS = new ArrayList<EdgeHost>();
			List<EdgeHost> hostsNewAdded = new ArrayList<EdgeHost>();

			hostMgrDao.as_edge_host_list_by_cloud_type(
					CloudType.AWS_CHINA.getValue(), hostsAWSChina);
			hostMgrDao.as_edge_host_list_by_cloud_type(CloudType.AWS.getValue(),
					hostsAWS);

			// if not in the cloud, manage the hosts of both AWS regions,
			// else only manage the hosts of the other AWS region
			if (!CommonUtil.isInCloud()) {
				if (null != hostsAWSChina && hostsAWSChina.size() > 0) {
					hosts.addAll(hostsAWSChina);
				}
				if (null != hostsAWS && hostsAWS.size() > 0) {
					hosts.addAll(hostsAWS);
				}
			} else {
				if (CommonUtil.getCloudType() == CloudType.AWS.getValue()
						&& null != hostsAWSChina && hostsAWSChina.size() > 0) {
					hosts.addAll(hostsAWSChina);
				}
				if (CommonUtil.getCloudType() == CloudType.AWS_CHINA.getValue()
						&& null != hostsAWS && hostsAWS.size() > 0) {
					hosts.addAll(hostsAWS);
				}
			}

			// While nothing has been seen yet, every polled host counts as new.
			if (hostsAll.size() > 0) {
				for (EdgeHost h : hosts) {
					boolean exist = false;
					for (EdgeHost hs : hostsAll) {
						// Identity is by host id. For example, if ids 3 and 7 are known and a pass
						// returns 3, 7 and 9, only 9 is added.
						if (h.getRhostid() == hs.getRhostid()) {
							exist = true;
							break;
						}
					}
					if (!exist) {
						hostsNewAdded.add(h);
						logger.info("New added cloud Linux backup server: "
								+ h.getRhostname());
					}
				}
			} else {
				hostsNewAdded.addAll(hosts);
			}

			if (hostsNewAdded.size() > 0) {
				// New hosts are recorded before the protection-type check. A host without the
				// Linux backup server bit is therefore remembered and not examined again by later
				// passes.
				hostsAll.addAll(hostsNewAdded);
				for (EdgeHost host : hostsNewAdded) {
					if (Utils.hasBit(host.getProtectionTypeBitmap(),
							ProtectionType.LINUX_D2D_SERVER)) {
						logger.info("Query license for cloud Linux backup server: "
								+ host.getRhostname());
						EdgeExecutors.getCachedPool().submit(
								new QueryLicense(host.getRhostid()));
					}
				}
			}

			try {
				Thread.sleep(frequency);
			} catch (InterruptedException e) {
				logger.error(e);
			}
		}
	}

	/**
	 * Holds one host id and polls that server's license needs until the process ends.
	 */
	class QueryLicense implements Runnable {
		private int hostId = 0;
		private IConnectionFactory connectionFactory = null;
		private IEdgeService4LinuxD2D edgeService4LinuxD2D = null;

		public QueryLicense(int host) {
			connectionFactory = EdgeFactory.getBean(IConnectionFactory.class);
			edgeService4LinuxD2D = new EdgeService4LinuxD2DImpl();

			this.hostId = host;
		}

		@Override
		public void run() {
			while (true) {
				try {
					// A fresh connection is made on every pass, so a failed pass is simply retried
					// after the next sleep.
					LinuxD2DConnection linuxD2DConnection = connectionFactory
							.createLinuxD2DConnection(hostId);
					ILinuximagingService linuxService = linuxD2DConnection
							.getService();

					List<LicensedMachine> ml = linuxService.queryLicense();
					if (ml != null && ml.size() > 0) {
						logger.debug("Get license requirement: " + ml.size());
						List<LicenseResult> rl = new ArrayList<LicenseResult>();
						// `rl` is filled in the same order as `ml`, so result i belongs to machine
						// i.
						for (int i = 0; i < ml.size(); i++) {
							LicenseResult result = edgeService4LinuxD2D
									.checkCentralLicense(
											ml.get(i).getD2dserveruuid(),
											ml.get(i));
							rl.add(result);
							logger.debug("License result: "
									+ result.getResult());
						}
						// Sends the machines back together with their results, matched by
						// position.
						linuxService.updateLicenseResult(ml, rl);
					}
				} catch (Exception e) {
					logger.error("Failed to query license from cloud server: "
							+ hostId);
				} catch (Throwable e) {
					logger.error(e);
				}

				try {
					Thread.sleep(frequency);
				} catch (InterruptedException e) {
					logger.error(e);
				}
			}
		}

	}
}
