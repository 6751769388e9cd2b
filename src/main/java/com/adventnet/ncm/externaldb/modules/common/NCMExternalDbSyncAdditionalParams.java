/*
 * Carries who started a sync, from where, and whether it is the periodic run, as one object passed
 * along with the sync.
 */
package com.adventnet.ncm.externaldb.modules.common;

/**
 * Who started a sync and from where, and whether it is the periodic run.
 */
public class NCMExternalDbSyncAdditionalParams {

	private String userName;
	private String remoteAddress;
	/**
	 * Defaults to false, so only the periodic run needs to set it.
	 */
	private Boolean isSchedule = false;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public Boolean getIsSchedule() {
		return isSchedule;
	}

	public void setIsSchedule(Boolean isSchedule) {
		this.isSchedule = isSchedule;
	}
}
