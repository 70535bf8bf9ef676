/*
 * Full-screen gallery. It takes a parcelable list of PicAndText2 from the "data" extra, creates
 * one ImageView per entry and hands both lists to MyVpAdapter, which loads each page's image. A
 * caption shows "position/total text" and is refreshed whenever the pager settles on a new page.
 */
package com.yd.azraelcoming.essence;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yd.azraelcoming.BaseActivity;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.myentity.PicAndText2;

import java.util.ArrayList;
import java.util.List;

/**
 * 图集：滑动查看"data"中的图片，下方显示 "当前/总数 说明"
 */
public class ImagesActivity extends BaseActivity {
	private ViewPager viewPager;
	private TextView tv_news;
	private ImageView iv_back;
	private ArrayList<PicAndText2> dataList;
	private List<ImageView> imageList = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagenewsdetail);
		dataList = getIntent().getParcelableArrayListExtra("data");
		// A missing extra becomes an empty list, which gives a pager with no pages and no caption
		// instead of a crash.
		if (dataList == null) {
			dataList = new ArrayList<PicAndText2>();
		}
		// The ImageViews must exist before initViews builds the adapter, because the page count is
		// the size of imageList. This keeps both lists the same length.
		for (int i = 0; i < dataList.size(); i++) {
			imageList.add(new ImageView(this));
		}
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		viewPager = (ViewPager) findViewById(R.id.vp);
		tv_news = (TextView) findViewById(R.id.tv_news);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		viewPager.setAdapter(new MyVpAdapter(dataList, imageList, this));
		// onPageSelected does not fire for the first page, so its caption is set here. For
		// example, with 5 entries this shows "1/5 " followed by the first entry's text.
		showText(0);
	}

	@Override
	protected void initEvents() {
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showText(position);
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showText(int position) {
		// Guards the empty list, where position 0 has no entry.
		if (position < dataList.size()) {
			tv_news.setText(position + 1 + "/" + dataList.size() + " " + dataList.get(position).getText());
		}
	}
}
