package com.app.activity.persenter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.controller.AppController;
import com.app.controller.FunctionRouter;
import com.app.model.protocol.BaseProtocol;
import com.app.ui.IView;

public abstract class Presenter {

	public void onCreate(Context ctx) {
	}

	public void onDestroy() {
	}

	public abstract IView getIView();

	public boolean isNetAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getAppController().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * False for a null answer, which the view is told of: a failure while the network is up,
	 * else netUnable when showNetUnable is set, netUnablePrompt when not.
	 */
	public boolean checkCallbackData(BaseProtocol data, boolean showNetUnable) {
		if (data != null) {
			return true;
		}
		if (isNetAvailable()) {
			getIView().requestDataFail("");
		} else if (showNetUnable) {
			getIView().netUnable();
		} else {
			getIView().netUnablePrompt();
		}
		return false;
	}

	public AppController getAppController() {
		return AppController.getInstance();
	}

	public FunctionRouter getFunctionRouter() {
		return getAppController().getFunctionRouter();
	}
}
