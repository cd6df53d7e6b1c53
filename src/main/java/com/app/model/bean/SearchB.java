/*
 * Holds the criteria of a user search; getSearchUsersNextPage turns each field into a query
 * parameter named after the field through Gson, so renaming a field renames its parameter.
 */
package com.app.model.bean;

/** Search criteria; 0 or null leaves a criterion open. */
public class SearchB {

	private String fields;
	/**
	 * Ints are sent even at 0, as minAge=0, while null strings are left out of the query.
	 */
	private int minAge;
	private int maxAge;
	private int minHeight;
	private int maxHeight;
	private int minIncome;
	private String province;
	private String min_education;

	public void setFields(String fields) {
		this.fields = fields;
	}

	public void setMinAge(int minAge) {
		this.minAge = minAge;
	}

	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void setMinIncome(int minIncome) {
		this.minIncome = minIncome;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setMin_education(String min_education) {
		this.min_education = min_education;
	}
}
