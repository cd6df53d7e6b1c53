package com.app.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

public class TouchAnimation {

	/** Darkens the view while it is pressed; the touch goes on to its click. */
	public static void addTouchDark(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_DOWN) {
					v.setForeground(new ColorDrawable(0x55000000));
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					v.setForeground(null);
				}
				return false;
			}
		});
	}
}
