/*
 * Binds a list of SafeManaulItem to rows, each showing an image, a title and a content text, and
 * reuses row views through a holder kept in the view tag. The list is held by reference, so code
 * that changes it must call notifyDataSetChanged afterwards. Images load asynchronously from
 * getTitleImage through the shared bitmap helper.
 */
package com.yd.azraelcoming.essence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.myentity.SafeManaulItem;
import com.yd.azraelcoming.xutilshelper.MyBitmapHelper;

import java.util.List;

/**
 * Rows of the safe-manual list: picture, title and text. The item id is the position in the list,
 * which SafeFragment uses as the index into its data.
 */
public class Adapter_safe extends BaseAdapter {
	private Context context;
	private List<SafeManaulItem> dataList;

	public Adapter_safe(Context context, List<SafeManaulItem> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returning the position keeps the id equal to the row index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A null convertView means no recycled row is available, so one is inflated and its child
		// views are cached in a ViewHolder tag. Recycled rows reuse that tag, so findViewById runs
		// only once per row view.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_safe, parent, false);
			mHolder.iv_news = (ImageView) convertView.findViewById(R.id.iv_item_news);
			mHolder.tv_title = (TextView) convertView.findViewById(R.id.textView1);
			mHolder.tv_content = (TextView) convertView.findViewById(R.id.textView2);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		SafeManaulItem item = dataList.get(position);
		mHolder.tv_title.setText(item.getTitle());
		mHolder.tv_content.setText(item.getTitleContent());
		// The helper is given the context before getUtils is used. display then loads the image
		// into the ImageView, which may be a reused one.
		MyBitmapHelper.initUtils(context);
		BitmapUtils bitmapUtils = MyBitmapHelper.getUtils();
		bitmapUtils.display(mHolder.iv_news, item.getTitleImage());
		return convertView;
	}

	class ViewHolder {
		ImageView iv_news;
		TextView tv_title, tv_content;
	}
}
