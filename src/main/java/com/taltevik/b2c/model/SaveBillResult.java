/*
 * Bean for a save response of the shape shown in the field comment. It holds a boolean data flag,
 * untyped pageInfo and errStrSet values, and its own success flag.
 */
package com.taltevik.b2c.model;

public class SaveBillResult extends BaseResult {

	/**
	 * data : false
	 * pageInfo : null
	 * errStrSet : null
	 * success : true
	 */

	private boolean data;
	private Object pageInfo;
	private Object errStrSet;
	private boolean success;

	public boolean isData() {
		return data;
	}

	public void setData(boolean data) {
		this.data = data;
	}

	public Object getErrStrSet() {
		return errStrSet;
	}

	public void setErrStrSet(Object errStrSet) {
		this.errStrSet = errStrSet;
	}

	public Object getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(Object pageInfo) {
		this.pageInfo = pageInfo;
	}

	/**
	 * Overrides the BaseResult accessors so they read and write this class's own success field.
	 */
	@Override
	public boolean isSuccess() {
		return success;
	}

	@Override
	public void setSuccess(boolean success) {
		this.success = success;
	}
}
