/*
 * Shows a list of safety manual items, with one featured item in a list header. The list is filled
 * first from a local database cache and then from a signed POST to the server. findView reads the
 * cache. initEvent opens a detail screen when a row or the header picture is tapped. pullRefreshed
 * makes pull-to-refresh load page 1 and makes scrolling to the bottom load the next page, and both
 * go through loadDataFromNet. That method shares page, dataList, topItem and the cache with the
 * others, and a first refresh starts automatically once the view exists.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.yd.azraelcoming.MyApplication;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.myentity.SafeManaulItem;
import com.yd.azraelcoming.utils.UrlContant;
import com.yd.azraelcoming.xutilshelper.DBHelper;
import com.yd.azraelcoming.xutilshelper.MyBitmapHelper2;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeFragment extends Fragment {

	private ImageView iv_top;
	private TextView tv_topTitle;
	private ListView listView;

	private RequestQueue requestQueue;
	private Context at;
	/**
	 * Filled by isLand in onCreate, before any request is built.
	 */
	private String Token = "";
	private String UserID;
	/**
	 * Sent as PageIndex; pull-to-refresh sets it back to 1, and each stop at the bottom of the
	 * list raises it by one.
	 */
	private int page = 1;
	private List<SafeManaulItem> dataList = new ArrayList<SafeManaulItem>();
	/**
	 * Featured first item of page 1, shown in the list header instead of in dataList; it is null
	 * until the cache or the server provides one.
	 */
	private SafeManaulItem topItem;
	private static String TAG = "SafeFragment";

	private DbUtils dbUtils;
	private ImageView topImageView;
	private TextView topTextView;
	private Adapter_safe adapter_safe;
	private PtrClassicFrameLayout mPtrFrame;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		at = getActivity();
		requestQueue = MyApplication.requestQueue;
		isLand();
		dbUtils = DBHelper.getUtils();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.safefragment, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// findView must run first, because initEvent needs topImageView and pullRefreshed needs
		// listView and mPtrFrame, which findView assigns.
		findView(view);
		initEvent();
		pullRefreshed();

		// Posted 100 ms later, so it runs after onViewCreated has returned; autoRefresh ends in
		// onRefreshBegin, which loads page 1.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 100);

	}

	private void findView(View view) {
		iv_top = (ImageView) view.findViewById(R.id.ig_toutiao);
		tv_topTitle = (TextView) view.findViewById(R.id.tv_topnews_title);
		
		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);
		listView = (ListView) view.findViewById(R.id.lv_safefragment);
		// The header moves 1/1.7 of the finger's travel, and a refresh fires once it is pulled to
		// 1.2 times its height; with setPullToRefresh(false) it fires on release, and the header
		// stays shown until refreshComplete.
		mPtrFrame.setResistance(1.7f);
	    mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
	    mPtrFrame.setDurationToClose(200);
	    mPtrFrame.setDurationToCloseHeader(1000);
	    mPtrFrame.setPullToRefresh(false);
	    mPtrFrame.setKeepHeaderWhenRefresh(true);		
		

		// 获取到数据库缓存的数据
		try {
			// Reads up to 10 cached rows, highest ID first; for example, 10 rows give the header
			// one item and dataList nine. An empty or failed read leaves topItem null and dataList
			// empty.
			List<SafeManaulItem> list = dbUtils.findAll(Selector.from(SafeManaulItem.class).orderBy("ID", true)
					.limit(10));

			if (list != null && list.size() > 0) {

				topItem = list.get(0);
				list.remove(0);
				dataList.clear();
				dataList.addAll(list);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		adapter_safe = new Adapter_safe(getActivity(), dataList);

		// The header has its own picture and title views, separate from iv_top and tv_topTitle in
		// the fragment layout; initHead and the picture click listener use the header ones.
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.listhead_safe, null);
		topImageView = (ImageView) headView.findViewById(R.id.ig_toutiao);
		topTextView = (TextView) headView.findViewById(R.id.tv_topnews_title);
		if (topItem != null) {
			initHead(topItem);
		}
		// The header is added before setAdapter, so it is row 0 and every adapter row sits one
		// position lower.
		listView.addHeaderView(headView);
		listView.setAdapter(adapter_safe);
	}

	public void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header row has id -1 and opens its manual only through its picture.
				if (id < 0) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(at, ImageNewsDetailActivity.class);
				// Indexes dataList with id rather than position, because position counts the
				// header row.
				intent.putExtra("SMID", dataList.get((int) id).getID());
				startActivity(intent);

			}
		});

		topImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (topItem != null) {
					Intent intent = new Intent();
					intent.setClass(at, ImageNewsDetailActivity.class);
					intent.putExtra("SMID", topItem.getID());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Posts one page request; Volley's listeners then update topItem, dataList, the cache and the
	 * header, and both listeners end the refresh animation.
	 */
	public void loadDataFromNet() {

		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("AppSource", UrlContant.AppSource);
		map.put("Mac", UrlContant.initMac(at));
		map.put("Token", Token);
		map.put("PageIndex", page + "");
		// The answer is for this page, even if a refresh or the next page has changed page since.
		final int page = this.page;
		// Sign is computed before it is added, over AppSource, Mac, Token and PageIndex, in the
		// insertion order the LinkedHashMap keeps.
		String Sign = UrlContant.getSignUrl(map);
		map.put("Sign", Sign);

		StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlContant.safeManualList,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("DDDDDDDDDD2", response.length() + "");
						Log.d(TAG, response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject dataOj = jsonObject.getJSONObject("data");
							JSONArray array = dataOj.getJSONArray("lSafeManual");
							// A page 1 that can be read replaces both the database cache and the
							// list. Later pages only append.
							if (page == 1) {
								try {
									dbUtils.deleteAll(SafeManaulItem.class);
								} catch (DbException e) {
									e.printStackTrace();
								}
								dataList.clear();
							}
							// Example: page 1 with 10 items gives one header item and nine rows
							// and saves all 10, header included, so findView can rebuild both on
							// the next start; page 2 with 10 items appends all 10 and saves none.
							for (int i = 0; i < array.length(); i++) {
								SafeManaulItem safeManaulItem = new SafeManaulItem();
								JSONObject json = array.getJSONObject(i);
								safeManaulItem.parseSafeManual(json);
								if (page == 1 && i == 0) {
									topItem = safeManaulItem;
									initHead(topItem);
								} else {
									dataList.add(safeManaulItem);
								}
								if (page == 1) {
									// 保存到数据库
									try {
										dbUtils.save(safeManaulItem);
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}
							// A JSONException part-way through skips this line, but
							// refreshComplete below still runs.
							adapter_safe.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
						}
						mPtrFrame.refreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Retries the same page number 2000 ms later, while this fragment is still
						// there, so a network that stays down is not asked again at once.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (isAdded())
									loadDataFromNet();
							}
						}, 2000);
						mPtrFrame.refreshComplete();
					}
				}) {
			// Volley sends these entries as the form-encoded POST body.
			protected Map<String, String> getParams() {
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	private void initHead(SafeManaulItem safeManaulItem) {
		// Loads the item's title image into the header picture and sets the header title; findView
		// calls it for cached data and page-1 answers call it for fresh data.
		MyBitmapHelper2.initUtils(at);
		MyBitmapHelper2.getUtils().display(topImageView, safeManaulItem.getTitleImage());
		topTextView.setText(safeManaulItem.getTitle());
	}

	/**
	 * Reads Token and UserID from the "Land" preferences when isLand is set, otherwise from "mac".
	 * UserID may be null; Token is "" when none is stored, as a null can't be sent.
	 */
	private boolean isLand() {
		SharedPreferences spf = at.getSharedPreferences("Land", Context.MODE_PRIVATE);
		boolean isLand = spf.getBoolean("isLand", false);
		if (isLand) {
			Token = spf.getString("Token", "");
			UserID = spf.getString("UserID", null);
		} else {
			SharedPreferences spf_mac = at.getSharedPreferences("mac", Context.MODE_PRIVATE);
			Token = spf_mac.getString("Token", "");
			UserID = spf_mac.getString("UserID", null);
		}
		return isLand;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	public void pullRefreshed(){

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Set by onScroll when the last visible row is the last row, header counted; for
			// example, first 3 plus 7 visible out of 10.
			private boolean isbottom;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling comes to rest at the bottom, not on
				// every scroll event.
				if (isbottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					page++;
					loadDataFromNet();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				isbottom = (firstVisibleItem + visibleItemCount) == totalItemCount;
			}

		});
		
		
		
		// Lets the header track its last refresh time against this fragment.
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows a pull only while the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Going back to page 1 makes a readable answer clear the cache and dataList.
				page = 1;
				loadDataFromNet();
			}
		});

	}
	
}
