/*
 * Lists the items the logged-in user follows: first from the local CareVideo table, then replaced
 * by a network refresh. onCreate takes the shared request queue and the database. onViewCreated
 * loads the cache, binds the adapter and schedules an automatic pull-to-refresh. getDataFromNet
 * then rewrites both the list and the table on a good answer. dataList is shared by the adapter,
 * the click handler and the response callback, which Volley runs on the main thread.
 */
package com.yd.azraelcoming.fouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.yd.azraelcoming.MyApplication;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.essence.VideoDetailActivity;
import com.yd.azraelcoming.myentity.CareVideo;
import com.yd.azraelcoming.utils.UrlContant;
import com.yd.azraelcoming.xutilshelper.DBHelper;
import com.yd.azraelcoming.xutilshelper.MyBitmapHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注：登录用户关注的资讯（缓存、下拉刷新），点击进入详情
 */
public class FouseFragment extends Fragment {
	private static String TAG = "FouseFragment";
	private Context at;
	private ListView listView;
	private PtrClassicFrameLayout mPtrFrame;
	/**
	 * The adapter reads this list directly, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	private List<CareVideo> dataList = new ArrayList<CareVideo>();
	private CareAdapter adapter;
	private RequestQueue mQueue;
	private DbUtils dbUtils;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		at = getActivity();
		mQueue = MyApplication.requestQueue;
		dbUtils = DBHelper.getUtils();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fousevideo, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.lv_fousevideo);
		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
		try {
			// The cache fills the list before any network answer, so the screen is not empty while
			// offline.
			List<CareVideo> list = dbUtils.findAll(Selector.from(CareVideo.class).orderBy("ID", true));
			if (list != null) {
				dataList.addAll(list);
			}
		} catch (DbException e) {
			// If the cache cannot be read, the list starts empty and only the refresh fills it.
			e.printStackTrace();
		}
		adapter = new CareAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(at, VideoDetailActivity.class);
				// The detail screen gets the article ID and the row position of the tapped item.
				intent.putExtra("ArticleID", dataList.get(position).getArticleID());
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getDataFromNet();
			}
		});
		// The refresh is started from a posted Runnable rather than directly, so it runs after
		// onViewCreated returns and the frame has been attached.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 100);
	}

	private void getDataFromNet() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("AppSource", UrlContant.AppSource);
		map.put("Mac", UrlContant.initMac(at));
		// Only logged-in users reach this tab.
		map.put("Token", at.getSharedPreferences("Land", Context.MODE_PRIVATE).getString("Token", null));
		// Without a method argument this StringRequest is a GET, so the parameters travel in the
		// URL built by getUrlForMap.
		mQueue.add(new StringRequest(UrlContant.getUrlForMap(UrlContant.myCollections, map),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject object = new JSONObject(response);
							// Any result other than 1 leaves both the list and the cache as they
							// were.
							if (1 == object.getInt("result")) {
								JSONArray array = object.getJSONArray("data");
								// The list and the table are emptied together and refilled row by
								// row, so the cache mirrors the latest answer.
								dataList.clear();
								dbUtils.deleteAll(CareVideo.class);
								for (int i = 0; i < array.length(); i++) {
									CareVideo careVideo = new CareVideo();
									careVideo.parselArticle(array.getJSONObject(i));
									dataList.add(careVideo);
									dbUtils.save(careVideo);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (DbException e) {
							e.printStackTrace();
						}
						// Reached after a parse or database failure too, so the refresh header
						// always closes.
						mPtrFrame.refreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error keeps the cached rows on screen and only ends the
						// refresh.
						mPtrFrame.refreshComplete();
					}
				}));
	}

	private class CareAdapter extends BaseAdapter {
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
			// Row IDs are positions, so they change whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(at).inflate(R.layout.item_fousevideo, parent, false);
			}
			CareVideo careVideo = dataList.get(position);
			((TextView) convertView.findViewById(R.id.tv_vedio_title)).setText(careVideo.getTitle());
			((TextView) convertView.findViewById(R.id.tv_vedio_discrible)).setText(careVideo.getTitleContent());
			MyBitmapHelper.initUtils(at);
			MyBitmapHelper.getUtils().display((ImageView) convertView.findViewById(R.id.iv_vedio),
					careVideo.getTitleVideoThumbnail());
			return convertView;
		}
	}
}
