/*
 * Full-screen pager over a list of image entries passed in the intent under "ImgeList", opened at
 * the page given by "currentPage", which defaults to 0. onCreate builds one empty ImageView per
 * entry, and initViews then hands both lists to MyVpAdapter2. A back button closes the screen, and
 * a centred toast warns when no network is active.
 */
package com.yd.azraelcoming.essence;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.yd.azraelcoming.BaseActivity;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * top新闻图片的展示界面
 */
public class SeeBigPictureActivity extends BaseActivity {
	private ViewPager viewPager;
	private ImageView iv_back;
	private List<String> list = new ArrayList<String>();
	private List<ImageView> imageList = new ArrayList<ImageView>();
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigpicture);

		Intent intent = getIntent();
		if (intent != null) {
			list = intent.getStringArrayListExtra("ImgeList");
			currentPage = intent.getIntExtra("currentPage", 0);
		}

		// 初始化图片数据源
		int len = list.size();
		for (int i = 0; i < len; i++) {
			ImageView imageView = new ImageView(this);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(lp);
			imageList.add(imageView);
		}

		// Runs after the image views exist, since the adapter receives imageList.
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setAdapter(new MyVpAdapter2(list, imageList,
				SeeBigPictureActivity.this));
		viewPager.setCurrentItem(currentPage);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		// Only warns; the pager is still shown without a connection.
		if (!NetWorkUtils.isNetActive()) {
			Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
			toast.setText("当前网络无连接,请检查网络连接状态!");
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(
					Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}

	@Override
	protected void initEvents() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
