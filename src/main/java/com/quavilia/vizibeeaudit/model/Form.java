package com.quavilia.vizibeeaudit.model;

import java.util.Map;

/**
 * The answers of one audit page, keyed by question ID.
 */
public class Form {

	private String formName;
	private Map<String, Result> resultMap;

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public Map<String, Result> getResultMap() {
		return resultMap;
	}

	public void setResultMap(Map<String, Result> resultMap) {
		this.resultMap = resultMap;
	}
}
