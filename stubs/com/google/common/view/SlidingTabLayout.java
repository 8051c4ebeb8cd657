// Stand-in for the SlidingTabLayout widget (com.google.common.view.SlidingTabLayout): a row of tabs, one per ViewPager page.
package com.google.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {

	private final Strip mStrip;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mPageListener;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mStrip = new Strip(context);
		addView(mStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Indicator colour under the selected tab; with several colours tab i uses colors[i % n]. */
	public void setSelectedIndicatorColors(int... colors) {
		mStrip.mIndicatorColors = colors;
		mStrip.invalidate();
	}

	/** Colour of the lines between tabs; with several colours the line after tab i uses colors[i % n]. */
	public void setDividerColors(int... colors) {
		mStrip.mDividerColors = colors;
		mStrip.invalidate();
	}

	/** Page changes of the ViewPager given to setViewPager are passed on to this listener. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mPageListener = listener;
	}

	/** Rebuilds the tabs, one per page title of the pager's adapter. */
	public void setViewPager(ViewPager viewPager) {
		mStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new PageListener());
			PagerAdapter adapter = viewPager.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				mStrip.addView(createTab(adapter.getPageTitle(i)));
			}
			mStrip.mSelectedPosition = viewPager.getCurrentItem();
		}
	}

	/** Scrolls the strip so that the tab starts at the left edge (plus positionOffset pixels). */
	public void scrollToTab(int tabIndex, int positionOffset) {
		// The sample SlidingTabLayout also subtracts a title offset so that the chosen tab is not
		// flush with the left edge. This stub scrolls exactly to the tab's left edge.
		View tab = mStrip.getChildAt(tabIndex);
		if (tab != null) {
			scrollTo(tab.getLeft() + positionOffset, 0);
		}
	}

	private TextView createTab(CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tab.setTypeface(Typeface.DEFAULT_BOLD);
		int padding = dp(16);
		tab.setPadding(padding, padding, padding, padding);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(mStrip.indexOfChild(v));
			}
		});
		return tab;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mPageListener != null) {
				mPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mStrip.mSelectedPosition = position;
			mStrip.invalidate();
			scrollToTab(position, 0);
			if (mPageListener != null) {
				mPageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mPageListener != null) {
				mPageListener.onPageScrollStateChanged(state);
			}
		}
	}

	/** The row of tabs; draws the selected-tab indicator and the dividers. */
	private class Strip extends LinearLayout {

		int[] mIndicatorColors;
		int[] mDividerColors;
		int mSelectedPosition;
		private final Paint mPaint = new Paint();

		Strip(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setWillNotDraw(false);
		}

		/**
		 * No bottom border line is drawn under the strip, although the sample widget draws one.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			int height = getHeight();
			int count = getChildCount();
			if (mDividerColors != null) {
				int inset = height / 4;
				for (int i = 0; i < count - 1; i++) {
					View child = getChildAt(i);
					mPaint.setColor(mDividerColors[i % mDividerColors.length]);
					canvas.drawRect(child.getRight(), inset, child.getRight() + dp(1), height - inset, mPaint);
				}
			}
			if (mIndicatorColors != null && mSelectedPosition >= 0 && mSelectedPosition < count) {
				View selected = getChildAt(mSelectedPosition);
				mPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
				canvas.drawRect(selected.getLeft(), height - dp(3), selected.getRight(), height, mPaint);
			}
		}
	}
}
