package com.quavilia.vizibeeaudit.util;

import android.app.Application;

/**
 * The application object: holds the logged-in user and the town and distributor being audited.
 */
public class ViziBeeAudit extends Application {

	private String userName;
	private String town;
	private String distributorCode;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getDistributorCode() {
		return distributorCode;
	}

	public void setDistributorCode(String distributorCode) {
		this.distributorCode = distributorCode;
	}
}
