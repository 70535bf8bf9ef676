package com.yd.azraelcoming.essence;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yd.azraelcoming.myentity.PicAndText2;
import com.yd.azraelcoming.xutilshelper.MyBitmapHelper2;

import java.util.List;

/**
 * Pages of pictures: page i shows the image of dataList[i] in imageViews[i]. Both lists are held by
 * reference and must grow together.
 */
public class MyVpAdapter extends PagerAdapter {
	private List<PicAndText2> dataList;
	private List<ImageView> imageViews;
	private Context context;

	public MyVpAdapter(List<PicAndText2> dataList, List<ImageView> imageViews, Context context) {
		this.dataList = dataList;
		this.imageViews = imageViews;
		this.context = context;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = imageViews.get(position);
		container.addView(imageView);
		MyBitmapHelper2.initUtils(context);
		MyBitmapHelper2.getUtils().display(imageView, dataList.get(position).getImage());
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
