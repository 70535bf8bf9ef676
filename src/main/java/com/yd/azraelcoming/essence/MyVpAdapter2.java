/*
 * Pager adapter whose pages are ready-made ImageViews, and whose page object is the view itself.
 * instantiateItem adds the view for a position to the container and starts an image load into it.
 * destroyItem removes the view again.
 */
package com.yd.azraelcoming.essence;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yd.azraelcoming.xutilshelper.MyBitmapHelper2;

import java.util.List;

/**
 * Pages of pictures: page i shows the picture at urls[i] in imageViews[i].
 */
public class MyVpAdapter2 extends PagerAdapter {
	private List<String> urls;
	private List<ImageView> imageViews;
	private Context context;

	public MyVpAdapter2(List<String> urls, List<ImageView> imageViews, Context context) {
		this.urls = urls;
		this.imageViews = imageViews;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The page count follows imageViews, not urls, so urls must have at least as many entries.
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = imageViews.get(position);
		// There is one ImageView per position, so it must not still belong to a parent when it is
		// added. The removeView in destroyItem keeps that true when a page is recreated.
		container.addView(imageView);
		MyBitmapHelper2.initUtils(context);
		MyBitmapHelper2.getUtils().display(imageView, getUrl(position));
		return imageView;
	}

	protected String getUrl(int position) {
		return urls.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
