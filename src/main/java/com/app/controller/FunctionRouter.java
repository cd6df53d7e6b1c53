/*
 * Each route ends in start, which uses AppController's Context, so that context must be set first.
 * conditionFriend names its activity class, and userDetails puts the form's uid in the "uid"
 * extra.
 */
package com.app.controller;

import android.content.Intent;

import com.app.model.form.UIDForm;
import com.app.souyuan.SouyuanActivity;

/** Opens the app's pages; those of the larger app by the action ACTION_PREFIX + the method's name. */
public class FunctionRouter {

	public static final String ACTION_PREFIX = "com.app.action.";

	public void conditionFriend() {
		start(new Intent(AppController.getInstance().getContext(), SouyuanActivity.class));
	}

	public void userDetails(UIDForm form) {
		start(new Intent(ACTION_PREFIX + "userDetails").putExtra("uid", form.getUid()));
	}

	public void followedMe() {
		open("followedMe");
	}

	public void profileEdit() {
		open("profileEdit");
	}

	public void openUserAppAlbum() {
		open("openUserAppAlbum");
	}

	public void systemSetting() {
		open("systemSetting");
	}

	public void creditPage() {
		open("creditPage");
	}

	public void messageMonth() {
		open("messageMonth");
	}

	public void productPage() {
		open("productPage");
	}

	public void vipMemberDes() {
		open("vipMemberDes");
	}

	public void bindMobilePhone() {
		open("bindMobilePhone");
	}

	public void authIDCard() {
		open("authIDCard");
	}

	public void helper() {
		open("helper");
	}

	public void toMyAttention() {
		open("toMyAttention");
	}

	public void seeMeList() {
		open("seeMeList");
	}

	public void toHelloVoice() {
		open("toHelloVoice");
	}

	public void redBean() {
		open("redBean");
	}

	public void toSetMatchQuestions() {
		open("toSetMatchQuestions");
	}

	public void toGiftCenter() {
		open("toGiftCenter");
	}

	public void toYFWD() {
		open("toYFWD");
	}

	private void open(String page) {
		// E.g. open("helper") starts an activity for the action com.app.action.helper.
		start(new Intent(ACTION_PREFIX + page));
	}

	private void start(Intent intent) {
		// The stored context is the application context, and starting an activity from outside an
		// activity needs FLAG_ACTIVITY_NEW_TASK; if no activity answers the action, startActivity
		// throws ActivityNotFoundException.
		AppController.getInstance().getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
