/*
 * Variant of MyVpAdapter2 that takes each page's image address from PicAndText2.getImage instead
 * of from a list of strings.
 */
package com.yd.azraelcoming.essence;

import android.content.Context;
import android.widget.ImageView;

import com.yd.azraelcoming.myentity.PicAndText2;

import java.util.List;

/**
 * Pages of pictures: page i shows the image of dataList[i] in imageViews[i]. Both lists are held by
 * reference and must grow together.
 */
public class MyVpAdapter extends MyVpAdapter2 {
	private List<PicAndText2> dataList;

	public MyVpAdapter(List<PicAndText2> dataList, List<ImageView> imageViews, Context context) {
		// The parent's url list is null because getUrl is overridden here, and the parent reads
		// urls only through getUrl.
		super(null, imageViews, context);
		this.dataList = dataList;
	}

	@Override
	protected String getUrl(int position) {
		return dataList.get(position).getImage();
	}
}
