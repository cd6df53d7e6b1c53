/*
 * Screen callbacks that any presenter reaches through getIView; checkCallbackData calls the first
 * three.
 */
package com.app.ui;

public interface IView {
	public void netUnable();
	public void netUnablePrompt();
	public void requestDataFail(String error);
	public void requestDataFinish();
	public void startRequestData();
}
