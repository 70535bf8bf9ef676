/*
 * Topic list fragment. It first shows up to 10 topics cached in the database, then fetches fresh
 * data through pull-to-refresh and appends further pages when the list is scrolled to its end.
 * Page 1 replaces both the list and the cache; later pages only extend the list. Tapping a topic
 * opens ScareContentActivity with it, and the edit button opens SubmitThemeActivity for logged-in
 * users or LandActivity otherwise. page and isRefreshing are shared by the scroll listener, the
 * refresh handler and the response callbacks, all of which run on the main thread.
 */
package com.yd.azraelcoming.essence;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.yd.azraelcoming.MyApplication;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.mine.LandActivity;
import com.yd.azraelcoming.myentity.MyScareTopic;
import com.yd.azraelcoming.utils.UrlContant;
import com.yd.azraelcoming.xutilshelper.DBHelper;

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
 * 说说：话题列表（缓存、下拉刷新、分页），发表按钮和话题详情入口
 */
public class ScareFragment extends Fragment {
	private static String TAG = "ScareFragment";
	private Context at;
	private String dataUrl;
	private ListView listView;
	private PtrClassicFrameLayout mPtrFrame;
	private Adapter_scare adapter;
	private List<MyScareTopic> dataList = new ArrayList<MyScareTopic>();
	private RequestQueue mQueue;
	private DbUtils dbUtils;
	private String Token;
	/**
	 * Next page to request. Pull-to-refresh resets it to 1, and each load triggered by scrolling
	 * to the end raises it by one.
	 */
	private int page = 1;
	/**
	 * Blocks a second load triggered by scrolling until the current one has answered.
	 */
	private boolean isRefreshing = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		at = getActivity();
		mQueue = MyApplication.requestQueue;
		// The list address comes from the "Url" argument, so the fragment must be created with
		// arguments.
		dataUrl = getArguments().getString("Url");
		dbUtils = DBHelper.getUtils();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.scarefragment, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.lv_scarefragment);
		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
		// 先显示缓存的话题
		try {
			// Takes the first 10 rows ordered by ID descending. The cache only ever holds the
			// latest page-1 result.
			List<MyScareTopic> list = dbUtils.findAll(Selector.from(MyScareTopic.class).orderBy("ID", true).limit(10));
			if (list != null) {
				dataList.addAll(list);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		adapter = new Adapter_scare(at, dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(at, ScareContentActivity.class);
				// The list has no header, so the click position indexes dataList directly.
				intent.putExtra("topic", dataList.get(position));
				startActivity(intent);
			}
		});
		view.findViewById(R.id.iv_scare_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLand()) {
					// EssenceFragment gets the result and calls refreshData.
					getParentFragment().startActivityForResult(new Intent(at, SubmitThemeActivity.class), 1);
				} else {
					startActivity(new Intent(at, LandActivity.class));
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean isbottom;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading waits until scrolling has stopped at the bottom, so one fling produces
				// one request.
				if (isbottom && scrollState == SCROLL_STATE_IDLE && !isRefreshing) {
					isRefreshing = true;
					page++;
					getDataFromNet();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last item is visible; for example, with firstVisibleItem 5, 6
				// visible items and 11 in total. The totalItemCount > 0 check keeps an empty list
				// from counting as the bottom.
				isbottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount;
			}
		});
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-down is allowed only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh restarts paging, so the next scroll to the end asks for page 2.
				page = 1;
				getDataFromNet();
			}
		});
		refreshData();
	}

	/**
	 * 重新加载第一页
	 */
	public void refreshData() {
		// autoRefresh runs 100 ms later from the frame's message queue. It goes through the
		// PtrHandler above, which resets page to 1 and loads it.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 100);
	}

	private void getDataFromNet() {
		isLand();
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("AppSource", UrlContant.AppSource);
		map.put("Mac", UrlContant.initMac(at));
		map.put("Token", Token);
		map.put("PageIndex", page + "");
		// The parameters go into the query string of a GET request built by
		// UrlContant.getUrlForMap.
		StringRequest request = new StringRequest(UrlContant.getUrlForMap(dataUrl, map),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject object = new JSONObject(response);
							if (1 == object.getInt("result")) {
								// 第一页替换列表和缓存
								if (page == 1) {
									dataList.clear();
									// The cache is wiped before the new page-1 topics are saved,
									// so it always mirrors the latest first page.
									dbUtils.deleteAll(MyScareTopic.class);
								}
								JSONArray array = object.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									MyScareTopic topic = new MyScareTopic();
									topic.parsenTopic(array.getJSONObject(i));
									dataList.add(topic);
									if (page == 1) {
										dbUtils.save(topic);
									}
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (DbException e) {
							e.printStackTrace();
						}
						// Cleared after any answer, whether it parsed or not, so a bad response
						// does not block further loads.
						isRefreshing = false;
						mPtrFrame.refreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						isRefreshing = false;
						mPtrFrame.refreshComplete();
						// 稍后重试
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (isAdded()) {
									getDataFromNet();
								}
							}
						}, 2000);
					}
				});
		mQueue.add(request);
	}

	private boolean isLand() {
		SharedPreferences spf = at.getSharedPreferences("Land", Context.MODE_PRIVATE);
		boolean land = spf.getBoolean("isLand", false);
		if (land) {
			Token = spf.getString("Token", null);
		} else {
			Token = at.getSharedPreferences("mac", Context.MODE_PRIVATE).getString("Token", null);
		}
		return land;
	}
}
