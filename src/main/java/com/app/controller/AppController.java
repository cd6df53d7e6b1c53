/*
 * Process-wide holder of the application Context and of the one FunctionRouter, reached through
 * getInstance. The activities call setContext in onCreate; until then getContext returns null, and
 * callers that use it fail.
 */
package com.app.controller;

import android.content.Context;

public class AppController {

	private static final AppController instance = new AppController();
	private Context context;
	private final FunctionRouter functionRouter = new FunctionRouter();

	public static AppController getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getUserDetailRefreshAction() {
		return "com.app.action.USER_DETAIL_REFRESH";
	}

	public FunctionRouter getFunctionRouter() {
		return functionRouter;
	}
}
