/*
 * Drives a comment list. Each row shows the commenter's avatar, name, time and text, and a reply
 * also shows the parent comment's nickname and content after it. Rows are recycled through a
 * ViewHolder kept as the row's tag. Avatars load asynchronously through the shared xUtils
 * BitmapUtils and are redrawn as circles. Comment text goes through FaceConversionUtil before it
 * is shown. A tap on a row's reply icon passes that row's Comment to the hosting
 * ScareContentActivity, so the adapter must be built with that activity as its context.
 */
package com.yd.azraelcoming.essence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.face.FaceConversionUtil;
import com.yd.azraelcoming.myentity.Comment;
import com.yd.azraelcoming.xutilshelper.BitmapHelper;

import java.util.List;

public class Adapter_ScareComment  extends BaseAdapter{
	private Context context;
	private List<Comment>dataList;
	private BitmapUtils bitmapUtils;
	/**
	 * The helper is initialised with this context before its shared BitmapUtils is fetched. The
	 * list is held by reference, so callers change it and then notify the adapter.
	 */
	public Adapter_ScareComment(Context context, List<Comment> dataList) {
		super();
		this.context = context;
		this.dataList = dataList;
		BitmapHelper.initUtils(context);
		bitmapUtils=BitmapHelper.getUtils();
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

		// The id is just the position, so ids do not stay stable when the list changes.
		return position;
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new row is inflated with no parent and its child views are looked up once. A recycled
		// row reuses the holder stored in its tag.
		if(convertView==null){
			mHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_scarecomment, null);
			mHolder.iv_user=(ImageView) convertView.findViewById(R.id.iv_userPic);
			mHolder.tv_userName=(TextView) convertView.findViewById(R.id.tv_userName);
			mHolder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			mHolder.tv_userWord=(TextView) convertView.findViewById(R.id.tv_userWord);
			mHolder.iv_pinlun=(ImageView) convertView.findViewById(R.id.iv_pinlun);
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder) convertView.getTag();
		}
		final Comment topicComment = dataList.get(position);
		// A null or empty URL shows the default picture. This also replaces any avatar left on a
		// recycled row.
		if(TextUtils.isEmpty(topicComment.getHeadImage())){
			mHolder.iv_user.setImageResource(R.drawable.wodemoretu);
		}else{
			bitmapUtils.display(mHolder.iv_user, topicComment.getHeadImage(), new BitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView arg0, String arg1,
						Bitmap bitmap, BitmapDisplayConfig arg3,
						BitmapLoadFrom arg4) {
					// Crop the avatar into a circle
					int width = bitmap.getWidth();
					// The output is a square whose side is the source width. A 120x160 avatar
					// becomes a 120x120 bitmap with a circle of radius 60 centred at (60,60), so
					// its bottom 40 rows are not drawn. A source shorter than it is wide has its
					// last row stretched down by the CLAMP shader.
					Bitmap circleBitmap = Bitmap.createBitmap(width,width,Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(circleBitmap);
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					BitmapShader mBitmapShader = new BitmapShader(bitmap,Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
					paint.setShader(mBitmapShader);
					canvas.drawCircle(width/2, width/2, width/2, paint);
					arg0.setImageBitmap(circleBitmap);
				}
				@Override
				public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2) {
					
				}
			});
		}
		mHolder.tv_userName.setText(topicComment.getNickName());	
		mHolder.tv_time.setText(topicComment.getCommentDateTime());
		SpannableString spannableString;
		if(topicComment.isHasparent()){
			String text=topicComment.getCommentContent()+" //"+topicComment.getParentNickName()+":"+topicComment.getParentContent();
			// Highlight the quoted parent nickname after " //"
			int start=topicComment.getCommentContent().length()+3;
			int end=start+topicComment.getParentNickName().length();
			int nameColor=context.getResources().getColor(R.color.nameColor);
			spannableString=FaceConversionUtil.getInstace().getExpressionString(context,text );
			// The colour span is set on the string that the expression conversion returns.
			spannableString.setSpan(new ForegroundColorSpan(nameColor),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			String text=topicComment.getCommentContent();
			spannableString=FaceConversionUtil.getInstace().getExpressionString(context,text );
		}
		mHolder.tv_userWord.setText(spannableString);
		// A fresh listener is attached on each bind, so a recycled icon always carries the current
		// row's comment.
		PinToPinListener listener = new PinToPinListener();
		listener.setData(topicComment);
		mHolder.iv_pinlun.setOnClickListener(listener);
		return convertView;
	}
	/**
	 * The click casts the adapter's context to ScareContentActivity, so any other context throws
	 * ClassCastException.
	 */
	private class PinToPinListener implements View.OnClickListener{
		private  Comment topicComment;
		public void setData(  Comment topicComment){
			this.topicComment = topicComment;
		}
		@Override
		public void onClick(View v) {
			((ScareContentActivity)context).showPinToPin(topicComment);
		}
	}
	
	class ViewHolder{
	 TextView tv_time,tv_userName
	 ,tv_userWord;
	 ImageView 
	 iv_user,iv_pinlun;
	}
	
	
}
