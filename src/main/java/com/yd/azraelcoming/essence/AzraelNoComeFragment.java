/*
 * Shows one paged article feed in a ListView through SishenAdapter. When its view is created it
 * first shows up to ten cached NewsEntity rows for its fragmentID from the xUtils database.
 * Shortly after, it triggers a pull-to-refresh, which resets to page 1 and asks the server for
 * that page through Volley. Each response appends the parsed articles to dataList and saves them.
 * Page 1 replaces both the list and the cached rows. Scrolling to the bottom asks for the next
 * page, and the isRefreshing flag and the loadmore footer keep these loads from overlapping.
 */
package com.yd.azraelcoming.essence;

import android.app.Activity;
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
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.yd.azraelcoming.MainActivity;
import com.yd.azraelcoming.MyApplication;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.callback.MyCallBack1;
import com.yd.azraelcoming.myentity.NewsEntity;
import com.yd.azraelcoming.utils.EncryptData;
import com.yd.azraelcoming.utils.UrlContant;
import com.yd.azraelcoming.xutilshelper.DBHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AzraelNoComeFragment extends Fragment implements MyCallBack1 {
	private View loadmore;
	private String dataUrl;
	private ListView listView;
	private SishenAdapter adapter;
	private Context at;
	private static String TAG = "AzraelNoComeFragment";
	private int groupid;
	private ArrayList<NewsEntity> dataList=new ArrayList<NewsEntity>();
	private RequestQueue mQueue ;
	private String Token="";
	/**
	 * Set in onCreate, so it points at the most recently created instance.
	 */
	public static AzraelNoComeFragment Instans;
	private FrameLayout container;
	/**
	 * Holds the next page to request. Pull-to-refresh resets it to 1 and each bottom-scroll load
	 * adds one.
	 */
	private int page=1;
	/**
	 * While true, stopping at the bottom of the list starts no further page load. A response or an
	 * error clears it.
	 */
	private boolean isRefreshing=false;
	private int fragmentID;
	private HashMap<Integer,ArrayList<NewsEntity>> cashMap = new HashMap<Integer, ArrayList<NewsEntity>>();
	private DbUtils dbUtils;
	private String UserID;
	private PtrClassicFrameLayout mPtrFrame;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instans = this;
		at = getActivity();
		mQueue= MyApplication.requestQueue;
		// The arguments bundle must exist. A missing int key gives 0, which would point the cache
		// query and the request at fragmentID 0 or group 0.
		dataUrl = getArguments().getString("Url");
		fragmentID = getArguments().getInt("fragmentID");
		groupid = getArguments().getInt("groupid");
		dbUtils = DBHelper.getUtils();
		Log.d(TAG+groupid+"生命周期", "onCreate");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.d(TAG+groupid+"生命周期", "onCreateView");
		return inflater.inflate(R.layout.azraelcomingfragment,container ,false);
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG+groupid+"生命周期", "onViewCreated");
		loadmore = LayoutInflater.from(at).inflate(R.layout.loading, null);
		listView=(ListView) view.findViewById(R.id.lv_azraelcomef);
		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.list_view_with_empty_view_fragment_ptr_frame);

		// Show cached articles while the network refresh runs
		try {
			// Picks this fragment's rows, at most ten, ordered by ID descending. An empty result
			// leaves dataList unchanged.
			List<NewsEntity> list = dbUtils.findAll(Selector.from(NewsEntity.class).where("fragmentID", "=",fragmentID).limit(10).orderBy("ID",true));
			if(list!=null&&list.size()!=0){
				Log.d(TAG,list.get(0).getFragmentID()+"");
				dataList.clear();
				dataList.addAll(list);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The container is whatever setData stored before this point, or null if setData was not
		// called.
		adapter = new SishenAdapter(dataList,getActivity(),container,listView);
		// The footer is added before setAdapter because older ListView versions accept footers
		// only before an adapter is set.
		listView.addFooterView(loadmore);
		listView.setAdapter(adapter);
		pullRefreshed();
		// Posting delays the automatic refresh by 100 ms. autoRefresh then calls onRefreshBegin,
		// which loads page 1.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 100);
	}

	@Override
	public void viewPagerSelected(int position) {
		Log.d(TAG, "viewPagerSelected");
		// The adapter is null until onViewCreated has run, so both hooks check it first.
		if(adapter != null){
			adapter.updateItem();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if(adapter != null){
			adapter.updateItem();
		}
	}

	private void getDataFromNet(String url){
		// Every path that asks for a page (refresh, paging, retry) adds the footer back when the
		// answer comes, so it is taken off first and shows once.
		listView.removeFooterView(loadmore);
		// Called for its side effect of reloading Token before it goes into the query. A null
		// token is written as the text "null" by the concatenation.
		isLand();
		// The signature is computed over exactly this string plus the ApiSecret pair, and the
		// secret itself is not sent. Changing the order or the values of the parameters changes
		// the Sign, e.g. for "...&GroupID=3&PageIndex=2".
		String signping="AppSource="+UrlContant.AppSource+"&Mac="+ UrlContant.initMac(at)+"&Token="+Token+
				"&GroupID="+groupid+"&PageIndex="+page;
		String newSign = EncryptData.SignString(signping+"&ApiSecret="+
				UrlContant.ApiSecret);
		String URL=url+"?"+signping +"&Sign="+newSign;
		// The answer is for this page, even if a refresh has gone back to page 1 since.
		final int page = this.page;
		Log.d("请求的地址==================",url);
		// Assumes MainActivity.Instance is set. Both the success and the error listener dismiss
		// the bar.
		MainActivity.Instance.showProgeessBar();
		StringRequest  stringRequest = new StringRequest (URL,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG,"JSON："+response);
				MainActivity.Instance.dimissProgeessBar();
				try {
					JSONObject object = new JSONObject(response);
					// If result is not 1, the list and the cache stay as they were, but the
					// refresh and the footer are still finished below.
					if(1 == object.getInt("result")){
						JSONArray articleArray =object.getJSONObject("data").getJSONArray("lArticle");
						// A first-page answer that can be read replaces both the list and this
						// fragment's cached rows, so the cache mirrors the latest first page.
						if(page == 1){
							dataList.clear();
							try {
								dbUtils.delete(NewsEntity.class, WhereBuilder.b("fragmentID","=", fragmentID));
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
						for(int i=0;i<articleArray.length();i++){
							JSONObject article_object = articleArray.getJSONObject(i) ;
							NewsEntity newsEntity = new NewsEntity();
							newsEntity.parseArticle(article_object,page);
							newsEntity.setFragmentID(fragmentID);
							dataList.add(newsEntity);
							try {
								dbUtils.save(newsEntity);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}

						// The adapter is notified once, after the whole page has been parsed.
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after both a good answer and a JSON failure, so the next bottom-scroll
				// load is allowed again.
				isRefreshing = false;
				mPtrFrame.refreshComplete();
				listView.addFooterView(loadmore);
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				MainActivity.Instance.dimissProgeessBar();
				// A failed next-page load keeps the page number it already added, so the retry
				// asks for that same page again. Retries repeat every 2 s for as long as the
				// fragment stays added.
				listView.addFooterView(loadmore);
				mPtrFrame.refreshComplete();
				isRefreshing = false;
				// Retry the request 2000 ms later, while this fragment is still there
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isAdded())
							getDataFromNet(dataUrl);
					}
				}, 2000);
			}
		});
		mQueue.add(stringRequest);
	}

	private boolean isLand() {
		// When the "Land" flag is true, Token and UserID come from the "Land" preferences,
		// otherwise from the "mac" ones. Either may be null.
		SharedPreferences spf = at.getSharedPreferences("Land", Context.MODE_PRIVATE);
		boolean land = spf.getBoolean("isLand", false);
		if (land){
			Token = spf.getString("Token", null);
			UserID = spf.getString("UserID", null);
		}else{
			SharedPreferences spf_mac = at.getSharedPreferences("mac", Context.MODE_PRIVATE);
			Token = spf_mac.getString("Token", null);
			UserID = spf_mac.getString("UserID", null);
		}
		return land;
	}


	/**
	 * Must be called before onViewCreated to reach the adapter.
	 */
	public void setData(FrameLayout container) {
		this.container = container;
	}
	public void pullRefreshed(){
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean isbottom;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once scrolling stops at the bottom
				if(isbottom&&scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&!isRefreshing){
					isRefreshing = true;
					// The page number goes up at once, but the request is sent only 2000 ms later.
					page++;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.removeFooterView(loadmore);
							getDataFromNet(dataUrl);
						}
					}, 2000);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				isbottom = firstVisibleItem + visibleItemCount == totalItemCount;
			}
		});
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull is allowed only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				page = 1;
				Log.d(TAG, "refresh");
				Log.d(TAG, "Thread1111:"+Thread.currentThread().getName()+"");

				// The adapter's lastplay is handed back to it for teardown before the list
				// reloads.
				adapter.detroyWebView(adapter.lastplay);
				getDataFromNet(dataUrl);
			}

		});
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
		// Handles the result of the detail screen started by the adapter, whose intent carries the
		// updated "newsEntity" and its list "position".
		if(resultCode == Activity.RESULT_OK&&requestCode == SishenAdapter.RECODE){
			if(data !=null){
				NewsEntity entity =  data.getParcelableExtra("newsEntity");
				// getHolder returns null for rows that are off screen. The returned entity
				// replaces the old one at that position, so the next bind shows its updated
				// counts.
				int position = data.getIntExtra("position",-1);
				SishenAdapter.ViewHolder holder =  getHolder(position);
				if(adapter != null){
					adapter.RefreshTextCount(holder, entity.isHasPrayed(),entity.getPrayCount(),entity.isHasCared(),entity.getCareCount(),entity.getCommentCount());
				}
				dataList.remove(position);
				dataList.add(position,entity);
			}
		}
	}
	/**
	 * Returns the holder only for a visible row. The child index is position minus the first
	 * visible position, so position 7 with first visible 5 gives child 2. The instanceof check
	 * skips the footer, whose tag is not a ViewHolder.
	 */
	public SishenAdapter.ViewHolder getHolder(int position) {
		SishenAdapter.ViewHolder holder = null;
		int firstVisi = listView.getFirstVisiblePosition() ;
		int lastVisi = listView.getLastVisiblePosition() ;
		if(position >= firstVisi&& position <=lastVisi){
			if(listView.getChildAt(position-firstVisi).getTag() instanceof  SishenAdapter.ViewHolder){
				holder = (SishenAdapter.ViewHolder) listView.getChildAt(position-firstVisi).getTag();
			}
		}
		return holder;
	}
}
