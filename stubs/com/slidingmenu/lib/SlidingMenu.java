// Stand-in for the SlidingMenu library's com.slidingmenu.lib.SlidingMenu: a side menu shown over the activity's content.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	/** Holds the menu layout; drawn over the content, hidden until shown. */
	private final FrameLayout mMenuContainer;

	public SlidingMenu(Context context) {
		super(context);
		mMenuContainer = new FrameLayout(context);
		mMenuContainer.setVisibility(View.GONE);
		// touches on the open menu do not reach the content below
		mMenuContainer.setClickable(true);
		addView(mMenuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Accepted; the stand-in only opens and closes through calls. */
	public void setTouchModeAbove(int mode) {
	}

	/** Accepted; the stand-in draws no shadow. */
	public void setShadowWidthRes(int resId) {
	}

	/** Accepted; the stand-in draws no shadow. */
	public void setShadowDrawable(int resId) {
	}

	/** The width of content left uncovered at the right of the open menu. */
	public void setBehindOffsetRes(int resId) {
		LayoutParams params = (LayoutParams) mMenuContainer.getLayoutParams();
		params.rightMargin = getResources().getDimensionPixelSize(resId);
		mMenuContainer.setLayoutParams(params);
	}

	/** Accepted; the stand-in does not fade. */
	public void setFadeDegree(float degree) {
	}

	/** Accepted; the stand-in has no dragging. */
	public void setSlidingEnabled(boolean enabled) {
	}

	/** Moves the activity's content view into this menu and puts this menu in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored, and the content frame's child is always moved. With
		// SLIDING_WINDOW, the library moves the window decor's child instead.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		addView(content, 0);
		contentParent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		mMenuContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mMenuContainer, true);
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		// The animate flag is ignored, so the menu simply appears. The library slides the content
		// aside, animated when animate is true.
		mMenuContainer.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		mMenuContainer.setVisibility(View.GONE);
	}

	public boolean isMenuShowing() {
		return mMenuContainer.getVisibility() == View.VISIBLE;
	}
}
