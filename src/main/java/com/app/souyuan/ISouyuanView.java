/*
 * Callbacks through which the search page's logic drives the screen: progress, page results, greet
 * and follow outcomes, and moves to other pages. SouyuanActivity implements them, mostly as toasts
 * or progress changes.
 */
package com.app.souyuan;

import android.view.View;

import com.app.ui.IView;

public interface ISouyuanView extends IView {
	public void showProgress();
	public void getDataSuccess();
	public void getDataFail(String error);
	public void noData();
	public void onAdapterDataChanged();
	public void greetFirst(String text);
	public void greetSuccess(String text);
	public void greetFail(String error);
	/** view is the greet button of that uid's row, or null. */
	public void greetFail(String error, String uid, View view);
	public void alreadyGreet();
	public void followSuccess();
	public void followFail(String error);
	public void visit(String uid);
	public void getAbilitiesSuccess();
	public void payVip();
}
