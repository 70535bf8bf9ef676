/*
 * Shows and hides an emoji panel and fills its pages the first time it opens, using the codes held
 * by FaceConversionUtil. onFinishInflate finds the panel and its pager and wires the smiley button
 * as a toggle. initPages splits the code list into grids of PAGE_SIZE and gives them to a pager
 * adapter. Tapping a cell inserts the text returned by getExpressionString for that code into the
 * EditText passed to setEdit, at its cursor. Until setEdit has been called, taps do nothing.
 */
package com.yd.azraelcoming.face;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yd.azraelcoming.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：点击笑脸显示或隐藏表情页，点击表情把代码插入当前输入框的光标处
 */
public class MyFaceRelativeLayout extends RelativeLayout {
	/**
	 * Codes per page; with the 7 columns set in createPage, this gives three full rows per page.
	 */
	private static final int PAGE_SIZE = 21;
	private EditText edit;
	private View faceView;
	private ViewPager viewPager;

	public MyFaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		faceView = findViewById(R.id.ll_facechoose);
		viewPager = (ViewPager) findViewById(R.id.vp_contains);
		findViewById(R.id.xiaolian2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faceView.getVisibility() == View.VISIBLE) {
					hideFaceView();
				} else {
					// An adapter is present only after initPages has run, so the pages are built
					// once, on the first opening, and reused afterwards.
					if (viewPager.getAdapter() == null) {
						initPages();
					}
					faceView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/** The field that takes the emoji codes. */
	public void setEdit(EditText edit) {
		this.edit = edit;
	}

	public void hideFaceView() {
		faceView.setVisibility(View.GONE);
	}

	private void initPages() {
		FaceConversionUtil util = FaceConversionUtil.getInstace();
		// The codes are read from file only while the shared list is still empty, so a second
		// panel reuses them.
		if (util.getCodes().isEmpty()) {
			util.getFileText(getContext());
		}
		List<String> codes = util.getCodes();
		final List<GridView> pages = new ArrayList<GridView>();
		// For 50 codes this makes pages [0,21), [21,42) and [42,50); the last page holds 8 cells.
		// Each subList is a view backed by the codes list.
		for (int i = 0; i < codes.size(); i += PAGE_SIZE) {
			pages.add(createPage(codes.subList(i, Math.min(i + PAGE_SIZE, codes.size()))));
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The grid itself is returned as the page key, which is why isViewFromObject can
				// compare by identity.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	private GridView createPage(final List<String> codes) {
		GridView grid = new GridView(getContext());
		grid.setNumColumns(7);
		grid.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_face, codes) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell keeps its inflated layout; only the image is replaced below.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_face,
							parent, false);
				}
				ImageView iv = (ImageView) convertView.findViewById(R.id.item_iv_face);
				iv.setImageResource(FaceConversionUtil.getInstace().getDrawableId(getContext(),
						getItem(position)));
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (edit != null) {
					// getSelectionStart is -1 when the field has no cursor, so it is clamped to 0
					// and the insert goes at the start.
					int start = Math.max(edit.getSelectionStart(), 0);
					edit.getText().insert(start, FaceConversionUtil.getInstace()
							.getExpressionString(getContext(), codes.get(position)));
				}
			}
		});
		return grid;
	}
}
