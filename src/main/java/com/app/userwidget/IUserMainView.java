/*
 * Screen callbacks of the user's own main page: UserMainPresenter reports the loaded user, upload
 * outcomes and failures through it, and the to* methods lead to other pages.
 */
package com.app.userwidget;

import com.app.controller.RequestDataCallback;
import com.app.model.protocol.UserDetailP;
import com.app.ui.IView;

public interface IUserMainView extends IView {
	public void userDataChange(UserDetailP currUser);
	public void getDataSuccess(UserDetailP currUser);
	public void uploadAvatarFail(String error);
	/**
	 * Called with the error_reason of an upload answer whose error is 0.
	 */
	public void uploadAvatarWaitCheck(String error);
	public void showToast(String toast);
	/**
	 * The callback receives a file path, the form uploadAva takes.
	 */
	public void takePicture(RequestDataCallback<String> callback);
	public void showJoinVIP();
	public void setInfoPercent(int num);
	public void setAlbumNum(int num);
	public void setLookedMeNum(int num);
	public void setConcernedMeNum(int num);
	public void setMyAttention(int num);
	public void toMoreGuest();
	public void toCondition();
	public void toRequestFriend();
	public void toUserInfo();
	public void toAlbum();
	public void toSetting();
	public void toCredit();
	public void toMonthly();
	public void toVIP();
	public void toBindMobile();
	public void toAuthIDCard();
	public void toUserDetails(String uid);
	public void toMyAttention();
	public void toYFWD();
	public void toYFZS();
	public void toMyGifts();
	public void hivoice();
}
