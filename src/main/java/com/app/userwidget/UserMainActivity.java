/*
 * Hosts the user main widget as its content, hands itself to the widget as its view, and forwards
 * resume and destroy to it. It lets the user pick a picture through the system content picker,
 * copies it into the cache and hands the path to the stored callback. Several page callbacks map
 * onto FunctionRouter routes. Network and load failures show as toasts, and the progress callbacks
 * do nothing.
 */
package com.app.userwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.app.controller.AppController;
import com.app.controller.FunctionRouter;
import com.app.controller.RequestDataCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UserMainActivity extends Activity implements IUserMainWidgetView {

	private static final int PICK_PICTURE = 1;
	private UserMainWidget widget = null;
	private RequestDataCallback<String> pictureCallback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before widget.onCreate, because presenter requests read this context.
		AppController.getInstance().setContext(getApplicationContext());
		widget = new UserMainWidget(this);
		// setWidgetView runs before onCreate, and setContentView after it, so the widget is built
		// before it is shown.
		widget.setWidgetView(this);
		widget.onCreate();
		setContentView(widget);
	}

	public UserMainWidget getWidget() {
		return widget;
	}

	@Override
	protected void onResume() {
		super.onResume();
		widget.onResume();
	}

	@Override
	protected void onDestroy() {
		widget.onDestroy();
		super.onDestroy();
	}

	private FunctionRouter getFunctionRouter() {
		return AppController.getInstance().getFunctionRouter();
	}

	/** Lets the user pick a picture, copied to the cache so that its path can be handed on. */
	@Override
	public void takePicture(RequestDataCallback<String> callback) {
		// Only the latest callback is kept; a second call before a result replaces the first.
		pictureCallback = callback;
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or another request code is ignored, and the callback isn't called.
		if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null) {
			// The same cache file is used each time and overwritten through REPLACE_EXISTING, so a
			// handed-out path holds the newest pick.
			File file = new File(getCacheDir(), "avatar");
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				pictureCallback.dataCallback(file.getPath());
			} catch (IOException e) {
				// A failed copy shows the exception message, and the callback isn't called.
				showToast(e.getMessage());
			}
		}
	}

	@Override
	public void showToast(String toast) {
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void netUnable() {
		showToast("网络不可用");
	}

	@Override
	public void netUnablePrompt() {
		netUnable();
	}

	@Override
	public void requestDataFail(String error) {
		// An empty error, such as the one checkCallbackData sends, falls back to the load-failed
		// text.
		showToast(error.isEmpty() ? "加载失败" : error);
	}

	@Override
	public void requestDataFinish() {
	}

	@Override
	public void startRequestData() {
	}

	@Override
	public void toMyAttention() {
		getFunctionRouter().toMyAttention();
	}

	@Override
	public void toYFWD() {
		getFunctionRouter().toYFWD();
	}

	@Override
	public void toYFZS() {
		// Routed to the match-questions page.
		getFunctionRouter().toSetMatchQuestions();
	}

	@Override
	public void toMyGifts() {
		getFunctionRouter().toGiftCenter();
	}

	@Override
	public void hivoice() {
		getFunctionRouter().toHelloVoice();
	}
}
