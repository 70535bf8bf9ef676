/*
 * Lets the user manage followed tags in two grids: the top grid starts with the followed tags
 * passed in the intent extra "groups", and the bottom grid fills with every tag from the server
 * minus those. Tapping a bottom tag sends a follow request, and long-pressing a removable top tag
 * opens a popup whose button sends an unfollow request. Each successful answer reaches the
 * handler, which moves the tag between the two lists and records it in DoGroup. Tapping a top tag
 * returns it to the caller; that tap and the back button report RESULT_OK only when DoGroup is
 * non-empty.
 */
package com.yd.azraelcoming;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueue.RequestFilter;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.yd.azraelcoming.callback.MyCallBack;
import com.yd.azraelcoming.myview.Group;
import com.yd.azraelcoming.utils.EncryptData;
import com.yd.azraelcoming.utils.UrlContant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注
 * 
 */
public class TagActivity extends BaseActivity {
	private static final String TAG = "TagActivity";
	private GridView gridViewtop;
	private GridView gridViewbootm;
	private ImageView back;
	private MyAdapter topAdapter;
	private MyAdapter bootmAdapter;
	/**
	 * Shown in the top grid; topAdapter holds this same list object, so the add and remove helpers
	 * only need notifyDataSetChanged to redraw it.
	 */
	private ArrayList<Group> toptags;
	/**
	 * Shown in the bottom grid and shared with bootmAdapter in the same way.
	 */
	private ArrayList<Group> bootmtags;
	/**
	 * Scratch list holding the server's full tag list while the followed tags are taken out of it.
	 */
	private ArrayList<Group> tags;
	/**
	 * Reloaded by isLand just before each request is built, so every query carries the token of
	 * the current login.
	 */
	private String Token;
	private TextView delete;
	private View popView;
	private PopupWindow pop;
	/**
	 * Both branches toggle the tag in DoGroup, so a tag followed and then unfollowed in the same
	 * visit drops out again. For example, following tag 5 adds it, unfollowing it removes it, and
	 * back then reports RESULT_CANCELED.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			//当msg=0时delete,msg=1时add
			if (msg.what == 0) {
				Group group = (Group) msg.obj;
				if (!DoGroup.contains(group)) {
					DoGroup.add(group);
				} else {
					DoGroup.remove(group);
				}
				// Both helpers check contains first, so a repeated message for a tag already in
				// place changes nothing.
				AddBootmAdapter(group);
				RemoveTopAdapter(group);
			} else if (msg.what == 1) {
				Group group = (Group) msg.obj;
				if (!DoGroup.contains(group)) {
					DoGroup.add(group);
				} else {
					DoGroup.remove(group);
				}
				AddTopAdapter(group);
				RemoveBootmAdapter(group);
			}
		}

	};
	// 不可取消关注的固定标签名
	private String shuoshuo;
	private String xiaosijiangtang;
	private String qiwen;
	private String guishi;
	private String sishenlaile;
	private String lingyu;
	private RequestQueue mQueue;
	// 长按选中、待取消关注的标签
	private Group LongClickgroup;
	/**
	 * Tags whose follow state differs from how the screen opened. Only its emptiness is read, to
	 * choose the result code.
	 */
	private ArrayList<Group> DoGroup = new ArrayList<Group>();
	/**
	 * Set while the delete popup is up and cleared on dismiss; the top grid's click listener
	 * ignores taps while it is true.
	 */
	private boolean isLong = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tags_layout);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// The background drawable together with outside-touchable lets a touch outside close the
		// popup, and the dismiss listener then clears isLong.
		popView = getLayoutInflater().inflate(R.layout.delete, null);
		pop = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		delete = (TextView) popView.findViewById(R.id.delete);
		// 请求数据
		mQueue = Volley.newRequestQueue(this);
		shuoshuo = getResources().getString(R.string.shuoshuo);
		xiaosijiangtang = getResources().getString(R.string.xiaosjiangtang);
		qiwen = getResources().getString(R.string.qiwen);
		guishi = getResources().getString(R.string.guishi);
		sishenlaile = getResources().getString(R.string.sishenlaile);
		lingyu = getResources().getString(R.string.lingyu);

		tags = new ArrayList<Group>();
		//拿到已关注
		toptags = getTabsfouse();
		bootmtags = new ArrayList<Group>();
		topAdapter = new MyAdapter(toptags);
		gridViewtop = (GridView) findViewById(R.id.changetag);
		gridViewbootm = (GridView) findViewById(R.id.addtag);
		back = (ImageView) findViewById(R.id.back);

	}

	@Override
	protected void initEvents() {
		// 加载数据 (底部数据)
		//拿到未关注，即所有Tag
		getGroupFromNet(UrlContant.tab_list);
		bootmAdapter = new MyAdapter(bootmtags);
		gridViewbootm.setAdapter(bootmAdapter);
		gridViewtop.setAdapter(topAdapter);
		pop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				isLong = false;
			}
		});
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the server's success moves the tag between grids. On failure the grids stay
				// as they are. The tag is kept here, as a later long press changes LongClickgroup.
				final Group group = LongClickgroup;
				AddFouseTab(UrlContant.remove_fouse,
						group.getID() + "", new MyCallBack() {

							@Override
							public void doSometing() {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = group;
								handler.sendMessage(msg);
							}
						});
				pop.dismiss();
				isLong = false;
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!DoGroup.isEmpty()) {
					setResult(RESULT_OK);

				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
		gridViewtop.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press returns false, so the tap can still arrive afterwards; without this
				// check, opening the delete popup would also close the screen.
				if (!isLong) {
					Intent Result = new Intent();
					final Group group = toptags.get(position);
					Bundle data = new Bundle();
					// The caller reads the chosen tag back from the "group" key.
					data.putParcelable("group", group);
					Result.putExtras(data);
					if (!DoGroup.isEmpty()) {
						setResult(RESULT_OK, Result);
					} else {
						setResult(RESULT_CANCELED, Result);
					}
					finish();
				}
			}
		});
		gridViewtop.setOnItemLongClickListener(new OnItemLongClickListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tags whose names match the six fixed names get no popup, so they cannot be
				// unfollowed here.
				LongClickgroup = (Group) parent.getItemAtPosition(position);
				if ((!LongClickgroup.getName().equals(shuoshuo))
						&& (!LongClickgroup.getName().equals(
								xiaosijiangtang))
						&& (!LongClickgroup.getName().equals(
								qiwen))
						&& (!LongClickgroup.getName().equals(
								guishi))
						&& (!LongClickgroup.getName().equals(
								sishenlaile))
						&& (!LongClickgroup.getName().equals(
								lingyu))) {
					isLong = true;
					// showAsDropDown places the popup under the anchor's bottom edge; with an item
					// 40 px high the offset is -100, so the popup sits 60 px above the item's top.
					pop.showAsDropDown(view, 0, -view.getHeight() * 5 / 2);
				}
				// Returning false leaves the press unconsumed.
				return false;
			}
		});
		gridViewbootm.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag moves to the top grid only after the server confirms, through message 1
				// to the handler.
				final Group group = (Group) parent.getItemAtPosition(position);
				AddFouseTab(UrlContant.add_fouse, group.getID() + "",
						new MyCallBack() {

							@Override
							public void doSometing() {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = group;
								handler.sendMessage(msg);

							}
						});
			}
		});

	}

	public void getGroupFromNet(String url) {
		// Only called to refresh Token; its return value is not needed here.
		isLand();

		// The signature is computed over this query plus the API secret. The secret itself is left
		// out of the URL, and only the signature is appended.
		String signping = "AppSource=" + UrlContant.AppSource + "&" + "Mac="
				+ UrlContant.initMac(this) + "&Token=" + Token;
		String newSign = EncryptData.SignString(signping + "&ApiSecret="
				+ UrlContant.ApiSecret);
		String Url = url + "?" + signping + "&Sign=" + newSign;

		Log.d("请求的地址==================", url);
		StringRequest stringRequest = new StringRequest(Url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject reuslt = new JSONObject(response);
							// Any other result leaves the bottom grid unchanged and shows nothing.
							if (reuslt.getInt("result") == 1) {
								JSONArray data = reuslt.getJSONArray("data");
								int length = data.length();
								tags.clear();
								for (int i = 0; i < length; i++) {
									Group group = new Group();
									group.parseGroup(data.getJSONObject(i));
									tags.add(group);
								}
								//移除已关注tag拿到未关注tag
								tags.removeAll(getTabsfouse());
								// Appends rather than replaces; the adapter shares bootmtags, so
								// the notify call is all it needs to redraw.
								bootmtags.addAll(tags);
								bootmAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "加载失败请检查网络等相关配置！",
									Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, error.toString());
						Toast toast = Toast.makeText(getApplicationContext(),
								"加载失败请检查网络等相关配置！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// 再次热加载
						// 2000 ms later, so that a network that stays down is not asked again at once,
						// over and over.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							public void run() {
								// Retries after every failed request, with no limit on the count.
								getGroupFromNet(UrlContant.tab_list);
							}
						}, 2000);

					}
				});
		mQueue.add(stringRequest);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list shows as an empty grid instead of throwing.
			return groups == null ? 0 : groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id is not stable once the list changes.
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(TagActivity.this).inflate(
						R.layout.gridview_item, null);
				viewHolder.btn = (TextView) convertView.findViewById(R.id.btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Recycled cells keep their old text, so it is set again on every call.
			viewHolder.btn.setText(groups.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView btn;
		}

		private ArrayList<Group> groups;

		public MyAdapter(ArrayList<Group> groups) {
			this.groups = groups;
		}
	}

	/**
	 * Serves both follow and unfollow, depending on url. The callback runs only when the server's
	 * result is 1; other results, unreadable answers and network errors only show a toast.
	 */
	public void AddFouseTab(String url, final String GroupIDs,
			final MyCallBack callBack) {
		// Refreshes Token before it is placed in the signed query.
		isLand();
		// GroupIDs is part of the signed string, so the signature covers which tag is changed.
		String signping = "AppSource=" + UrlContant.AppSource + "&" + "Mac="
				+ UrlContant.initMac(this) + "&Token=" + Token + "&GroupIDs="
				+ GroupIDs;
		String newSign = EncryptData.SignString(signping + "&ApiSecret="
				+ UrlContant.ApiSecret);
		String Url = url + "?" + signping + "&Sign=" + newSign;
		Log.d(TAG + "添加关注标签==========", url);
		StringRequest request = new StringRequest(Url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject result = new JSONObject(response);
							if (1 == result.getInt("result")) {
								Toast.makeText(getApplicationContext(),
										"操作成功!", Toast.LENGTH_SHORT).show();
								callBack.doSometing();
							} else {
								Toast.makeText(getApplicationContext(),
										"操作失败，请检查网络配置！",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),
									"操作失败，请检查网络配置！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "操作失败，请检查网络配置！",
								Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(request);
	}

	/**
	 * Reads the followed tags passed by the caller under the "groups" extra.
	 */
	public ArrayList<Group> getTabsfouse() {
		return getIntent().getExtras().getParcelableArrayList("groups");

	}


	private boolean isLand() {
		// A user login stores its token in "Land"; otherwise the device-login token that
		// WelcomeActivity saves in "mac" is used.
		SharedPreferences spf = getSharedPreferences("Land", MODE_PRIVATE);
		boolean isLand = spf.getBoolean("isLand", false);
		if (isLand) {
			Token = spf.getString("Token", null);
		} else {
			SharedPreferences spf_mac = getSharedPreferences("mac", MODE_PRIVATE);
			Token = spf_mac.getString("Token", null);
		}
		return isLand;
	}
	
	/**
	 * 向底部适配器添加
	 * @param group
	 */
	public void AddBootmAdapter(Group group) {
		// The contains check keeps a tag from appearing twice when a message repeats.
		if (!bootmtags.contains(group)) {
			bootmtags.add(group);
			bootmAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 向底部适配器移除
	 * @param group
	 */
	public void RemoveBootmAdapter(Group group) {
		if (bootmtags.contains(group)) {
			bootmtags.remove(group);
			bootmAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 向头部适配器添加
	 * @param group
	 */
	public void AddTopAdapter(Group group) {
		if (!toptags.contains(group)) {
			toptags.add(group);
			topAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 向头部适配器移除
	 * @param group
	 */
	public void RemoveTopAdapter(Group group) {
		if (toptags.contains(group)) {
			toptags.remove(group);
			topAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// A filter that accepts every request cancels all pending ones, so none of their
			// listeners run after the screen is gone.
			mQueue.cancelAll(new RequestFilter() {
				
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			// The queue's threads end with the activity; a retry still due finds it stopped.
			mQueue.stop();
		}
	}
	/**
	 * 得到List<Group>中的所有id
	 * @param groups
	 * @return
	 */
	public String getGroupIds(ArrayList<Group> groups) {
		// Joins the ids with commas and no trailing comma: ids 3, 7 and 9 give "3,7,9", an empty
		// list gives "", and null gives null.
		if (groups != null) {
			StringBuffer sb = new StringBuffer();
			int len = groups.size();
			for (int i = 0; i < len; i++) {
				if (i == len - 1) {
					sb.append(groups.get(i).getID() + "");
				} else {
					sb.append(groups.get(i).getID() + ",");
				}
			}
			return sb.toString();
		} else {
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
