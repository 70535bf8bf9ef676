/*
 * Lets a logged-in user write a topic with a title, content and up to three pictures, then post
 * it. Each picked picture is downscaled, shown in the next free slot, saved to a temporary file
 * and uploaded at once. A successful upload adds the server's image name to a comma-joined string.
 * Submitting reads both fields and waits until no picture upload is pending. It then posts a
 * signed form and, on a result of 1, returns RESULT_OK with an isUp extra and closes. The shared
 * state is imageNum, the next slot; isPicCompletes, one flag per slot; and isUping, which blocks a
 * second submit while one is in flight.
 */
package com.yd.azraelcoming.essence;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yd.azraelcoming.BaseActivity;
import com.yd.azraelcoming.MyApplication;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.face.MyFaceRelativeLayout;
import com.yd.azraelcoming.utils.IconUtils;
import com.yd.azraelcoming.utils.UrlContant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitThemeActivity extends BaseActivity {
	private String TAG = "SubmitThemeActivity";
	private EditText et_title, et_content;
	private TextView tv_submit;
	private ImageView iv_back;

	/**
	 * Refilled from the edit boxes by getDataFromEdit on every submit tap; submitNew sends these
	 * values.
	 */
	private String title = "", content = "";

	/**
	 * Only this list's size is checked, to decide whether imgsUp holds names. imgsUp keeps each
	 * name with a trailing comma, e.g. "a,b,".
	 */
	private List<String> imgsList = new ArrayList<String>();
	private String imgsUp = "";
	private AlertDialog alertDialog;

	/**
	 * Reloaded from preferences by isLand on every submit tap; only Token is sent with the topic.
	 */
	private String Token = "", UserID = "";
	private RequestQueue requestQueue;
	/**
	 * 选定照片上传
	 */
	private LinearLayout container;
	private MyFaceRelativeLayout faceRelativeLayout;
	/**
	 * True from the moment a topic request is queued until either Volley callback runs.
	 */
	private boolean isUping = false;
	/**
	 * The three slot arrays share one index, 0 to 2, so slot i's frame, progress bar and image
	 * view belong together.
	 */
	private RelativeLayout[] rLayouts = new RelativeLayout[3];
	private ImageView iv_UpPic;
	/**
	 * Counts the pictures picked and is also the index of the next slot; once it reaches 3 the
	 * pick button does nothing.
	 */
	private int imageNum;
	private ProgressBar[] progressBars = new ProgressBar[3];
	private ImageView[] iv_displays = new ImageView[3];
	/**
	 * A slot's flag is false only while its upload is pending, and submit requires all three to be
	 * true. Empty slots start true.
	 */
	private boolean[] isPicCompletes = { true, true, true };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit);
		// Shared application queue; submitNew adds the topic request to it.
		requestQueue = MyApplication.requestQueue;
		initViews();
		initEvents();
		initDialog();

	}

	public void initDialog() {
		// Builds a progress dialog that a touch outside cannot dismiss.
		View progressDialog = getLayoutInflater().inflate(
				R.layout.dialog_progress, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(progressDialog);
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		et_title = (EditText) findViewById(R.id.et_theme);
		et_content = (EditText) findViewById(R.id.et_content);

		iv_UpPic = (ImageView) findViewById(R.id.pic);
		container = (LinearLayout) findViewById(R.id.rl_imgContaner);
		// Slots are taken by position, so the order of the container's first three children fixes
		// the slot order.
		for (int i = 0; i < 3; i++) {
			rLayouts[i] = (RelativeLayout) container.getChildAt(i);
		}
		progressBars[0] = (ProgressBar) findViewById(R.id.progressBar01);
		progressBars[1] = (ProgressBar) findViewById(R.id.progressBar02);
		progressBars[2] = (ProgressBar) findViewById(R.id.progressBar03);
		iv_displays[0] = (ImageView) findViewById(R.id.iv01);
		iv_displays[1] = (ImageView) findViewById(R.id.iv02);
		iv_displays[2] = (ImageView) findViewById(R.id.iv03);
		/**
		 * 表情
		 */
		faceRelativeLayout = (MyFaceRelativeLayout) findViewById(R.id.MyFaceRelativeLayout);
		// The emoji panel first inserts into the title; the focus listeners below move it to
		// whichever field gains focus.
		faceRelativeLayout.setEdit(et_title);
	}

	@Override
	protected void initEvents() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_UpPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 允许上传的照片数为3张
				if (imageNum < 3) {
					getImageFromAlbum();
				}
			}
		});
		/**
		 * 发表
		 */
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read before any check so that submitNew sends what is on screen
				// now.
				getDataFromEdit();
				// Checks run in a fixed order: a topic already in flight, then login (which fails
				// silently), then empty content, then pending pictures. The title is never checked
				// and may be empty.
				if (!isUping) {
					// Besides returning the login flag, isLand loads Token for submitNew.
					if (isLand()) {
						if (!TextUtils.isEmpty(content)) {
							// 用于判断上传的图片都是否上传完毕
							if (isPicCompletes[0] && isPicCompletes[1]
									&& isPicCompletes[2]) {
								// Set before the request is queued, so further taps are rejected
								// until a callback clears it.
								isUping = true;
								submitNew(UrlContant.topicInsert);
							} else {
								Toast.makeText(SubmitThemeActivity.this,
										"还有图片正在上传中，请稍后", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(SubmitThemeActivity.this, "发表内容不能为空",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(SubmitThemeActivity.this, "主题正在上传中",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		/**
		 * 表情
		 */
		et_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faceRelativeLayout.hideFaceView();
			}
		});
		et_content
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					// Moving focus switches the emoji panel's target field and closes the panel.
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							faceRelativeLayout.setEdit(et_content);
							faceRelativeLayout.hideFaceView();
						}
					}
				});
		et_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					faceRelativeLayout.setEdit(et_title);
					faceRelativeLayout.hideFaceView();
				}
			}
		});
		et_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faceRelativeLayout.hideFaceView();
			}
		});
	}

	private void getDataFromEdit() {
		title = et_title.getText().toString();

		content = et_content.getText().toString();
	}

	private void submitNew(String url) {
		// Sign is computed from the entries put so far and added last. getParams returns this same
		// map, which becomes the POST form body.
		final Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("AppSource", UrlContant.AppSource);
		map.put("Mac", UrlContant.initMac(this));

		map.put("Token", Token);

		map.put("Title", title);
		map.put("TitleContent", content);
		// Drops the trailing comma, e.g. "a,b," becomes "a,b". Names are added to imgsList and
		// imgsUp together, so a non-empty list means imgsUp has at least a comma to strip.
		if (imgsList.size() != 0) {
			map.put("TitleImage", imgsUp.substring(0, imgsUp.length() - 1));
		} else {
			map.put("TitleImage", "");
		}
		String Sign = UrlContant.getSignUrl(map);
		map.put("Sign", Sign);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Log.d(TAG, arg0);
						// Cleared first, so every response, including unparseable ones, allows a
						// retry.
						isUping = false;
						try {
							JSONObject object = new JSONObject(arg0);
							int result = object.getInt("result");
							if (1 == result) {
								// Reset only when the topic is sent; after a refusal the pictures
								// uploaded so far still fill their slots.
								imageNum = 0;
								Intent intent = new Intent();
								intent.putExtra("isUp", true);
								setResult(RESULT_OK, intent);
								// The caller receives isUp = true.
								finish();
							} else {
								Toast.makeText(SubmitThemeActivity.this, "主题上传失败，请点击发表重试", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(SubmitThemeActivity.this, "主题上传失败，请点击发表重试", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On network or server errors the flag is cleared too, so the user can tap
						// again.
						isUping = false;
						Toast.makeText(SubmitThemeActivity.this, "主题上传失败，请点击发表重试", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * 判断用户是否登录
	 */
	private boolean isLand() {
		// Missing preferences give a null Token and a login flag of false.
		SharedPreferences spf = getSharedPreferences("Land", Context.MODE_PRIVATE);
		Token = spf.getString("Token", null);
		UserID = spf.getString("UserID", null);
		return spf.getBoolean("isLand", false);

	}

	/* 相册选图部分 */
	protected void getImageFromAlbum() {
		// Request code 1; onActivityResult does not check the code, so any successful result is
		// treated as a picked image.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");// 相片类型
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick changes nothing. The first successful pick makes the picture row
		// visible.
		if (resultCode == RESULT_OK) {
			// container为LinearLayout
			if (container.getVisibility() == View.GONE)
				container.setVisibility(View.VISIBLE);

			Uri uri = data.getData();
			if (uri != null) {
				String path = getRealFilePath(this, uri);
				Bitmap bm = compressImageFromFile(path);
				// A picture that gives no file to read changes nothing either.
				if (bm == null)
					return;
				// The temporary file is keyed by slot, so submitPic finds the file just saved. The
				// flag is then marked pending and the slot index advanced.
				rLayouts[imageNum].setVisibility(View.VISIBLE);
				iv_displays[imageNum].setImageBitmap(bm);
				IconUtils.saveBitmapToFile(bm, this, imageNum);
				submitPic(imageNum);
				isPicCompletes[imageNum] = false;
				imageNum++;
			}
		}
	}

	/**
	 * Returns a path for a URI with no scheme or a file URI. A content URI gets the DATA column of
	 * its first row. Any other scheme, a null cursor or a missing column gives null.
	 */
	public String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * 按尺寸采样压缩图片
	 * 
	 * @param srcPath 图片路径
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		// The first decode reads only the dimensions. Their byte size at 4 bytes per pixel picks a
		// target edge, and the longer edge sets the sample size. Example: 3000x2000 gives
		// 24,000,000 bytes, which is at least 10 MB, so the target is 200 and be = 3000/200 = 15.
		// For 800x600, 1,920,000 bytes is not above 2 MB, so the target is 1000 and be stays 1.
		int mb2 = 1024 * 1024 * 2;
		int mb4 = 1024 * 1024 * 4;
		int mb10 = 1024 * 1024 * 10;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 200f;// 200px
		float ww = 200f;//
		int size = w * h * 4;
		Log.d(TAG, "size" + size);
		if (size >= mb10) {
			hh = 200f;
			ww = 200f;
		} else if (size > mb4) {
			hh = 300f;
			ww = 300f;
		} else if (size > mb2) {
			hh = 500f;
			ww = 500f;
		} else {
			hh = 1000f;
			ww = 1000f;
		}
		int be = 1;// be=1表示不缩放
		// Only the longer edge is tested; a square image (w == h) goes by its width.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// Keeps the sample size at least 1 if the ratio truncates to zero or less.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// RGB_565 uses 2 bytes per pixel and keeps no alpha channel.
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return bitmap;

	}

	/**
	 * The parameter shadows the field, so the callbacks update the slot this picture was placed in
	 * even after later picks advance imageNum. The body holds two parts named FileElementName, a
	 * string and the temporary file.
	 */
	private void submitPic(final int imageNum) {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 此处两个参数分别设置请求参数
		params.addBodyParameter("FileElementName", "FileElementName");
		params.addBodyParameter("FileElementName", IconUtils.getTempImageFile(
				SubmitThemeActivity.this, imageNum));

		httpUtils.send(HttpRequest.HttpMethod.POST, UrlContant.headIconUp, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i(TAG, "失败");
						// On failure the slot is marked complete, so a lost picture does not block
						// submit.
						progressBars[imageNum].setVisibility(View.GONE);
						Toast.makeText(SubmitThemeActivity.this,
								"第" + (imageNum + 1) + "张图片上传失败",
								Toast.LENGTH_SHORT).show();
						isPicCompletes[imageNum] = true;
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i(TAG, arg0.result);
						progressBars[imageNum].setVisibility(View.GONE);
						// Marked complete before the reply is parsed, so every outcome unblocks
						// submit.
						isPicCompletes[imageNum] = true;
						try {
							JSONObject object = new JSONObject(arg0.result);
							int result = object.getInt("result");
							if (1 == result) {
								// Only a result of 1 records the server's image name. A failed
								// upload still leaves its picture shown in the slot but adds
								// nothing to the topic, and says so.
								imgsList.add(object.getString("data"));
								imgsUp += object.getString("data") + ",";
							} else {
								Toast.makeText(SubmitThemeActivity.this,
										"第" + (imageNum + 1) + "张图片上传失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(SubmitThemeActivity.this,
									"第" + (imageNum + 1) + "张图片上传失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 将dp转换成 像素
	 */
	protected int dp2px(int dpVal) {
		// Scales by the display density and truncates to int, e.g. 10 dp at density 1.5 gives 15
		// px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpVal, getResources().getDisplayMetrics());
	}

}
