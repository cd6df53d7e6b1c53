/*
 * Presenter of the user main page: it fetches the current user through the shared UserController,
 * answers avatar and sex questions from its cached copy, and uploads a new avatar. Each answer
 * first passes checkCallbackData, which reports a null answer to the view. A non-null answer is
 * then split on error 0 into the success call and the failure call.
 */
package com.app.userwidget;

import com.app.activity.persenter.Presenter;
import com.app.controller.ControllerFactory;
import com.app.controller.IUserController;
import com.app.controller.RequestDataCallback;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserDetailP;
import com.app.ui.IView;

public class UserMainPresenter extends Presenter {

	private IUserMainView iview = null;
	private IUserController userController = null;

	public UserMainPresenter(IUserMainView iview) {
		this.iview = iview;
		// The shared controller from ControllerFactory, so the cached user is the same for every
		// presenter.
		this.userController = ControllerFactory.getUserController();
	}

	@Override
	public IView getIView() {
		return iview;
	}

	public void getUserData() {
		// Paired with requestDataFinish, which the callback calls whatever the answer.
		iview.startRequestData();
		userController.getCurrentUser(new RequestDataCallback<UserDetailP>() {
			@Override
			public void dataCallback(UserDetailP user) {
				// Without an answer, netUnable only while no user has been shown.
				if (checkCallbackData(user, userController.getCurrentLocalUser() == null)) {
					if (user.getError() == BaseProtocol.Error.ErrorNone.getValue()) {
						iview.userDataChange(user);
					} else {
						// The server refused, and its error_reason goes to the view.
						iview.requestDataFail(user.getError_reason());
					}
				}
				iview.requestDataFinish();
			}
		});
	}

	private UserDetailP getUser() {
		return userController.getCurrentLocalUser();
	}

	/**
	 * False before any user is loaded, or when the avatar is null or empty.
	 */
	public boolean hasAvatar() {
		return getUser() != null && getUser().getAvatar() != null && getUser().getAvatar().length() > 0;
	}

	public String getAvatar() {
		// Needs a loaded user; callers check hasAvatar first.
		return getUser().getAvatar();
	}

	public boolean isMan() {
		// False while no user is loaded.
		return getUser() != null && getUser().getSex() == 1;
	}

	/** Uploads the picture at path and tells the view of the answer; callers pass no callback. */
	public void uploadAva(String path, RequestDataCallback<GeneralResultP> callback) {
		userController.uploadAvatar(path, new RequestDataCallback<GeneralResultP>() {
			@Override
			public void dataCallback(GeneralResultP result) {
				// With false, a failure without network goes to netUnablePrompt rather than
				// netUnable.
				if (checkCallbackData(result, false)) {
					if (result.getError() == BaseProtocol.Error.ErrorNone.getValue()) {
						// An accepted upload: the view gets error_reason as its text.
						iview.uploadAvatarWaitCheck(result.getError_reason());
					} else {
						iview.uploadAvatarFail(result.getError_reason());
					}
				}
			}
		});
	}
}
