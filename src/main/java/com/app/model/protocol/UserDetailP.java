/*
 * The current user's detail, filled by Gson from the users/me answer; the field names must match
 * the JSON keys, or the value stays at its default. UserController keeps the last successful one,
 * and UserMainPresenter reads avatar and sex from it.
 */
package com.app.model.protocol;

public class UserDetailP extends BaseProtocol {

	private String nickname;
	/** 1 for a man */
	private int sex;
	private String avatar;
	private int total_followers;
	private int total_follows;
	private int total_visitors;
	private int integrity;
	private int total_albums;
	private int money;

	public String getNickname() {
		return nickname;
	}

	public int getSex() {
		return sex;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getTotal_followers() {
		return total_followers;
	}

	public int getTotal_follows() {
		return total_follows;
	}

	public int getTotal_visitors() {
		return total_visitors;
	}

	public int getIntegrity() {
		return integrity;
	}

	public int getTotal_albums() {
		return total_albums;
	}

	public int getMoney() {
		return money;
	}
}
