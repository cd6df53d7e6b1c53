/*
 * A FrameLayout base for screen parts backed by a Presenter; subclasses supply the presenter and
 * the three creation steps, and the host forwards resume and destroy.
 */
package com.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.app.activity.persenter.Presenter;

/** A page part; its host calls onCreate() after handing it its view. */
public abstract class BaseWidget extends FrameLayout {

	public BaseWidget(Context context) {
		super(context);
	}

	public BaseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The presenter's onCreate runs before any content is built, and addViewAction only after
	 * onCreateContent, so actions can be attached to views that already exist.
	 */
	public void onCreate() {
		getPresenter().onCreate(getContext());
		onCreateContent();
		addViewAction();
		onAfterCreate();
	}

	public abstract Presenter getPresenter();

	protected abstract void onCreateContent();

	protected abstract void addViewAction();

	protected abstract void onAfterCreate();

	protected void loadLayout(int layoutId) {
		// Inflates with this widget as the root, adding the layout's views as its children.
		LayoutInflater.from(getContext()).inflate(layoutId, this);
	}

	public void onResume() {
	}

	public void onDestroy() {
		// Passes destroy on to the presenter so it can release what it holds.
		getPresenter().onDestroy();
	}
}
