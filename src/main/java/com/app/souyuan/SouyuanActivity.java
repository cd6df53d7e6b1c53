/*
 * The search page screen builds its layout in code, a list with a centered progress bar over it,
 * then creates the presenter and the adapter. It turns the ISouyuanView callbacks into progress
 * changes, toasts with fallback text, adapter refreshes and routed page starts. Failure callbacks
 * that hide the progress do so before toasting; noData and the greet and follow outcomes only
 * toast.
 */
package com.app.souyuan;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.controller.AppController;
import com.app.model.form.UIDForm;

public class SouyuanActivity extends Activity implements ISouyuanView {

	private SouyuanPresenter presenter = null;
	private SouyuanAdapter adapter = null;
	private ProgressBar progress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the presenter and adapter exist, because UserController requests and
		// FunctionRouter read this context.
		AppController.getInstance().setContext(getApplicationContext());
		FrameLayout root = new FrameLayout(this);
		ListView listView = new ListView(this);
		root.addView(listView);
		progress = new ProgressBar(this);
		progress.setVisibility(View.GONE);
		root.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);
		// The presenter exists and has run onCreate before the adapter is handed it, and
		// loadFirstPage comes last, once both are in place.
		presenter = new SouyuanPresenter(this);
		presenter.onCreate(this);
		adapter = new SouyuanAdapter(this, presenter, listView);
		adapter.loadFirstPage();
	}

	public SouyuanPresenter getPresenter() {
		return presenter;
	}

	@Override
	protected void onDestroy() {
		presenter.onDestroy();
		super.onDestroy();
	}

	/**
	 * Shows text, or otherwise when text is null or empty; e.g. the empty error from
	 * checkCallbackData shows the load-failed fallback.
	 */
	private void toast(String text, String otherwise) {
		Toast.makeText(this, TextUtils.isEmpty(text) ? otherwise : text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showProgress() {
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void startRequestData() {
		showProgress();
	}

	@Override
	public void requestDataFinish() {
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onAdapterDataChanged() {
		requestDataFinish();
	}

	@Override
	public void getDataSuccess() {
		// Only refreshes the adapter; the progress stays visible until onAdapterDataChanged.
		adapter.dataChanged();
	}

	@Override
	public void getDataFail(String error) {
		requestDataFinish();
		toast(error, "加载失败");
	}

	@Override
	public void requestDataFail(String error) {
		// Takes the same path as getDataFail, so a generic failure from checkCallbackData also
		// hides the progress.
		getDataFail(error);
	}

	@Override
	public void noData() {
		toast(null, "没有更多了");
	}

	@Override
	public void netUnable() {
		requestDataFinish();
		toast(null, "网络不可用");
	}

	@Override
	public void netUnablePrompt() {
		// Same as netUnable, so the showNetUnable flag of checkCallbackData doesn't change what
		// this screen shows.
		netUnable();
	}

	@Override
	public void greetFirst(String text) {
		toast(text, "打招呼成功");
	}

	@Override
	public void greetSuccess(String text) {
		toast(text, "打招呼成功");
	}

	@Override
	public void greetFail(String error) {
		toast(error, "打招呼失败");
	}

	@Override
	public void greetFail(String error, String uid, View view) {
		greetFail(error);
		// Without a row button only the toast appears; with one, the button is reset from whether
		// uid was greeted today.
		if (view != null) {
			adapter.changeGreetStatus(presenter.isGreetToday(uid), (TextView) view);
		}
	}

	@Override
	public void alreadyGreet() {
		toast(null, "今天已经打过招呼了");
	}

	@Override
	public void followSuccess() {
		toast(null, "关注成功");
	}

	@Override
	public void followFail(String error) {
		toast(error, "关注失败");
	}

	@Override
	public void visit(String uid) {
		UIDForm form = new UIDForm();
		form.setUid(uid);
		presenter.getFunctionRouter().userDetails(form);
	}

	@Override
	public void payVip() {
		presenter.getFunctionRouter().vipMemberDes();
	}

	@Override
	public void getAbilitiesSuccess() {
		// Sets the presenter's online flag to true and asks for the first page again.
		presenter.setWhetherOnline(true);
		presenter.getFirstPage();
	}
}
