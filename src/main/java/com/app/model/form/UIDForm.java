package com.app.model.form;

/** Names the user whose detail page is opened. */
public class UIDForm {

	private String uid;
	private boolean status;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
