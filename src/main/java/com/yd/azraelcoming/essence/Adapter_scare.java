/*
 * Binds MyScareTopic items to rows of the item_minetheme layout, setting the nickname, title and
 * title-content texts. Rows are recycled through a ViewHolder stored as the row's tag, so each
 * row's child views are looked up only once.
 */
package com.yd.azraelcoming.essence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yd.azraelcoming.R;
import com.yd.azraelcoming.myentity.MyScareTopic;

import java.util.List;

public class Adapter_scare extends BaseAdapter{
	private static String TAG = "Adapter_MineTheme";
	private Context context ;
	private List<MyScareTopic> dataList;


	/**
	 * The list is held by reference, so callers change it and then call notifyDataSetChanged.
	 */
	public Adapter_scare(Context context, List<MyScareTopic> dataList) {
		super();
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
		// The id is the position, so it is not stable across list changes.
		return position;
	}
	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// The first use of a row inflates it and caches its children in the holder. Later binds
		// reuse that holder.
		if(convertView==null){
			mHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_minetheme, null);
			mHolder.iv_userIcon=(ImageView) convertView.findViewById(R.id.iv_userPic);
			mHolder.tv_userName=(TextView) convertView.findViewById(R.id.iv_userName);
			mHolder.tv_time=(TextView) convertView.findViewById(R.id.tv_theme_time);
			mHolder.tv_commentCount=(TextView) convertView.findViewById(R.id.tv_pinlun);
			mHolder.tv_themeContent=(TextView) convertView.findViewById(R.id.tv_themetitle);
			mHolder.iv_container =(LinearLayout) convertView.findViewById(R.id.iv_container);
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder) convertView.getTag();
		}
		MyScareTopic myScareTopic = dataList.get(position);
		// Every bind overwrites all three texts, so a recycled row keeps no text from its earlier
		// item.
		mHolder.tv_userName.setText(myScareTopic.getNickName());
		mHolder.tv_time.setText(myScareTopic.getTitle());
		mHolder.tv_themeContent.setText(myScareTopic.getTitleContent());
		return convertView;
	}
	class ViewHolder{

		TextView tv_time,tv_commentCount,tv_userName

		,tv_themeContent;
		ImageView 
				iv_userIcon;
		LinearLayout iv_container;
	}

}
