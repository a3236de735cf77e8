/*
 * A semi-transparent full-screen overlay with a spinner and a message. start attaches it to the
 * activity's content on first use and shows it; done hides it but leaves it attached for reuse.
 */
package com.lanravex.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载等待框：盖在界面上的转圈和提示文字
 */
public class Loading extends LinearLayout {
	private Activity mActivity;
	private TextView mText;

	public Loading(Activity activity) {
		super(activity);
		mActivity = activity;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0x88000000);
		// Being clickable makes the overlay take touches, so views underneath don't react while it
		// shows.
		setClickable(true);
		addView(new ProgressBar(activity));
		mText = new TextView(activity);
		mText.setTextColor(Color.WHITE);
		addView(mText);
		setVisibility(GONE);
	}

	public void start() {
		start("请稍候...");
	}

	public void start(String text) {
		if (getParent() == null) {
			mActivity.addContentView(this, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mText.setText(text);
		setVisibility(VISIBLE);
	}

	public void done() {
		setVisibility(GONE);
	}
}
