/*
 * One row of a user page, filled by Gson from the list of a UsersP answer, so the field names must
 * match the JSON keys. followed is the only field with a setter, so it is the only one changed
 * after parsing.
 */
package com.app.model.protocol.bean;

public class UserSimpleB {

	private String uid;
	private String nickname;
	private String province;
	private int age;
	private int height;
	private int total_albums;
	private String small_avatar;
	private String monologue;
	private String distance;
	private boolean followed;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getProvince() {
		return province;
	}

	public int getAge() {
		return age;
	}

	public int getHeight() {
		return height;
	}

	public int getTotal_albums() {
		return total_albums;
	}

	public String getSmall_avatar() {
		return small_avatar;
	}

	public String getMonologue() {
		return monologue;
	}

	public String getDistance() {
		return distance;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}
}
