package com.app.controller;

import com.app.model.bean.SearchB;
import com.app.model.protocol.AbilitiesB;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.GreetP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.UsersP;

public interface IUserController {
	/** The page after users (the first when null), with the rows of users before it. */
	public void getSearchUsersNextPage(UsersP users, SearchB search, RequestDataCallback<UsersP> callback);
	public void getUserOnline(UsersP users, RequestDataCallback<UsersP> callback);
	public void greet(String uid, String from, RequestDataCallback<GreetP> callback);
	public boolean isGreetToday(String uid);
	public void followUser(String uid, RequestDataCallback<GeneralResultP> callback);
	public void getAbilities(RequestDataCallback<AbilitiesB> callback);
	public void getCurrentUser(RequestDataCallback<UserDetailP> callback);
	/** The last user that getCurrentUser fetched. */
	public UserDetailP getCurrentLocalUser();
	public void uploadAvatar(String path, RequestDataCallback<GeneralResultP> callback);
}
