package com.quavilia.vizibeeaudit.model;

/**
 * One queued audit: its row id in the vizibee table and the audit JSON.
 */
public class AuditData {

	private int id;
	private String auditData;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAuditData() {
		return auditData;
	}

	public void setAuditData(String auditData) {
		this.auditData = auditData;
	}
}
