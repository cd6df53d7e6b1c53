package com.app.model.protocol;

import com.app.model.protocol.bean.UserSimpleB;

import java.util.List;

/** One page of users; UserController hands it on with the rows of the pages before it. */
public class UsersP extends BaseProtocol {

	private List<UserSimpleB> list;
	private int per_page;
	private int current_page;
	private int total_pages;
	private boolean can_search_online;

	public List<UserSimpleB> getList() {
		return list;
	}

	public int getPer_page() {
		return per_page;
	}

	public int getCurrent_page() {
		return current_page;
	}

	public int getTotal_pages() {
		return total_pages;
	}

	public boolean isCan_search_online() {
		return can_search_online;
	}
}
