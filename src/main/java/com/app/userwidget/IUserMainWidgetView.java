/*
 * Lists what the user home widget hands off to its host: several navigations, toast display,
 * taking a picture reported back through a String callback, and hivoice.
 */
package com.app.userwidget;

import com.app.controller.RequestDataCallback;
import com.app.ui.IView;

public interface IUserMainWidgetView extends IView{
	public void toMyAttention();
	public void toYFWD();
	public void toYFZS();
	public void toMyGifts();
	public void showToast(String toast);
	public void takePicture(RequestDataCallback<String> callback);
	public void hivoice();
}
