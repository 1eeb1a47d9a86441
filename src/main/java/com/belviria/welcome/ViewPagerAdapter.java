/*
 * Supplies ViewPager pages from one of two sources: a ready list of views, or an array of drawable
 * resource ids. Each id becomes a full-size ImageView whose background is that drawable,
 * stretched. Each constructor sets only one source, so getCount and instantiateItem read the same
 * one.
 */
package com.belviria.welcome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
	private int[] mViewsId;
	private Context mContext;
	private ArrayList<View> views;

	public ViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	public ViewPagerAdapter(Context context, int[] viewsId) {
		mViewsId = viewsId;
		mContext = context;
	}

	@Override
	public int getCount() {
		// Prefers the id array, then the view list, and gives 0 when neither is set.
		return mViewsId != null ? mViewsId.length : (views != null ? views.size() : 0);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are the views themselves, so identity comparison matches a page to its key.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@SuppressLint("NewApi")
	@Override
	public Object instantiateItem(View container, int position) {
		// In list mode the stored view is added at index 0 and returned as the page key.
		if (views != null) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// FIT_XY stretches the image to the pager's size; the resource id at this position
		// supplies the background.
		iv.setBackgroundDrawable(mContext.getResources().getDrawable(
				mViewsId[position]));
		((ViewPager) container).addView(iv, 0);
		return iv;
	}

}
