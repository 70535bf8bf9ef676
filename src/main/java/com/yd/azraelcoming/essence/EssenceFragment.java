/*
 * Shows the essence section as a row of title tabs above a ViewPager with one page per group, with
 * both built from a server list of followed groups. onCreateView installs an empty pager adapter
 * and sends the signed group request. Each successful answer rebuilds tabs, the title TextViews in
 * root and fragment_lists in the same order, so index i in each refers to the same group. Title
 * clicks, page swipes and TagActivity results keep tempview as the one selected title and scroll
 * title_hsc when that title is off screen. A network error or a non-1 result schedules the request
 * again after 2000 ms.
 */
package com.yd.azraelcoming.essence;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.yd.azraelcoming.MainActivity;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.TagActivity;
import com.yd.azraelcoming.myview.Group;
import com.yd.azraelcoming.utils.EncryptData;
import com.yd.azraelcoming.utils.UrlContant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 精华fragment
 */
public class EssenceFragment extends Fragment {
    /**
     * Title view now marked selected; it is unselected before another takes its place, so only one
     * title shows as selected.
     */
    private View tempview=null;
    private HorizontalScrollView title_hsc;
    private LinearLayout root;
    private ViewPager viewPager;
    private ImageView rigImageView;
    private RequestQueue mQueue;
    private String TAG = "EssenceFragment";
    private Context at;
    /**
     * Groups from the last successful answer, in server order; positions match the children of
     * root and the entries of fragment_lists.
     */
    private ArrayList<Group> tabs = new ArrayList<Group>();
    /**
     * Network errors seen so far; it starts at 1, so only the first error shows the toast.
     */
    private int count = 1;
    /**
     * Matched with tabs.contains and indexOf, so Group's equals decides whether it is still a tab.
     */
    private Group currGroup = null;
    private ScareFragment scareFragment;
    private SafeFragment safeFragment;
    private MyViewPagerAdapter pagerAdapter;
    private List<Fragment> fragment_lists = new ArrayList<>();
    private int start = 0;
    /**
     * Request code for TagActivity, checked in onActivityResult.
     */
    private final int TAGACTIVITY = 5;
    private FrameLayout fl_vedioContainer;
    private RelativeLayout rl_top;
    /**
     * Both static fields point at the most recently created instance.
     */
    public static EssenceFragment Instance = null;
    public static EssenceFragment essenceFragment=null;
    /**
     * Used with the right image's width to decide whether a title lies outside the visible strip.
     */
    private int mScreenWidth = 0;
    private TextView tv_title;
    RelativeLayout allView;
    private String Token;
    private String UserID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
        essenceFragment=this;
        // The fragment needs an arguments Bundle; a missing "mScreenWidth" key reads as 0.
        mScreenWidth = getArguments().getInt("mScreenWidth");
        at = getActivity();
        // Every request from this queue is cancelled in onDestroy, and the queue stopped.
        mQueue = Volley.newRequestQueue(at);
        Log.i(TAG + "生命周期", "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.essencefragment2, container, false);
        initView(view);
        setListen();
        Log.i(TAG + "生命周期", "onCreateView");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG + "生命周期", "onViewCreated");
    }

    private void initView(View view) {
        allView = (RelativeLayout) view.findViewById(R.id.allview);
        title_hsc = (HorizontalScrollView) view.findViewById(R.id.title_hsc);
        root = (LinearLayout) view.findViewById(R.id.root);
        viewPager = (ViewPager) view.findViewById(R.id.vp_myessencefragment2);
        // Built here rather than found in the layout, and given to every AzraelNoComeFragment
        // through setData, so those pages share this one container.
        fl_vedioContainer = new FrameLayout(at);
        rigImageView = (ImageView) view.findViewById(R.id.right);
    }

    private void setListen() {
        // The child fragment manager owns the pages because they live inside this fragment; the
        // adapter shows nothing until setFragment fills fragment_lists.
        pagerAdapter = new MyViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        getGroupFromNet(UrlContant.fouse_tab);
    }

    /**
     * description: 生成标签页对应的fragment
     */
    private void setFragment() {
        // Rebuilds every page from tabs, choosing the fragment type by comparing the tab name with
        // two string resources.
        fragment_lists.clear();
        viewPager.removeAllViews();
        for (int i = 0, num = tabs.size(); i < num; i++) {
            if (tabs.get(i).getName().equals(getResources().getString(R.string.shuoshuo))) {
                // A tab named like R.string.shuoshuo gets a ScareFragment loading
                // UrlContant.newest for that group.
                scareFragment = new ScareFragment();
                Bundle bundle = new Bundle();
                bundle.putString("Url", UrlContant.newest);
                bundle.putInt("groupid", tabs.get(i).getID());
                scareFragment.setArguments(bundle);
                fragment_lists.add(scareFragment);

            } else if (tabs.get(i).getName().equals(getResources().getString(R.string.xiaosjiangtang))) {
                // This page gets no arguments.
                safeFragment = new SafeFragment();
                fragment_lists.add(safeFragment);
            } else {
                // Any other tab gets a news list page, with the group ID passed as both fragmentID
                // and groupid.
                AzraelNoComeFragment fragment = new AzraelNoComeFragment();
                Bundle arg_fragment = new Bundle();
                arg_fragment.putString("Url", UrlContant.ss_NewsList);
                arg_fragment.putInt("fragmentID", tabs.get(i).getID());
                arg_fragment.putInt("groupid", tabs.get(i).getID());
                fragment.setArguments(arg_fragment);
                fragment.setData(fl_vedioContainer);
                fragment_lists.add(fragment);
            }
        }
        // Because getItemPosition returns POSITION_NONE, this drops all old pages and creates the
        // new ones.
        pagerAdapter.notifyDataSetChanged();
        // currGroup comes back from TagActivity. If that group is still a tab, its page and title
        // are reselected; otherwise the first page and title are selected.
        if (tabs.contains(currGroup)) {
            viewPager.setCurrentItem(tabs.indexOf(currGroup));
            tempview = root.getChildAt(tabs.indexOf(currGroup));
            tempview.setSelected(true);
        }else{
            viewPager.setCurrentItem(0);
            tempview = root.getChildAt(0);
            // With no followed group there is no title to select.
            if (tempview != null)
                tempview.setSelected(true);
        }

        // Each reload of the tabs comes here again, and one listener is enough.
        viewPager.clearOnPageChangeListeners();
        // Keeps the selected title in step with swipes, then scrolls the strip if that title is
        // hidden.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Titles were added in tab order, so the page position is also the title's child
                // index.
                TextView tv = (TextView) root.getChildAt(position);
                if(tempview!=null)
                    tempview.setSelected(false);
                tempview = tv;
                tempview.setSelected(true);
                Rect r=new Rect();
                Point globalOffset = new Point();
                tv.getGlobalVisibleRect(r, globalOffset);
                final int x=globalOffset.x;
                // Example: with mScreenWidth 1080 and a right image 100 wide, a title at x 1000
                // passes 980, and scrollBy(1000, 0) moves the strip right by that amount; a
                // negative x scrolls it left.
                if(x > mScreenWidth - rigImageView.getWidth() || x < 0){
                    title_hsc.scrollBy(x,0);
                }
                // Only news list pages are told that they were selected.
                if (fragment_lists.get(position) instanceof AzraelNoComeFragment) {
                    AzraelNoComeFragment fragment = (AzraelNoComeFragment) fragment_lists.get(position);
                    fragment.viewPagerSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //标签页点击事件监听
        rigImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle tbundle = new Bundle();
                // TagActivity receives the current tabs and replies with request code TAGACTIVITY.
                tbundle.putParcelableArrayList("groups", tabs);
                Intent tab_manger = new Intent(at, TagActivity.class);
                tab_manger.putExtras(tbundle);
                startActivityForResult(tab_manger, TAGACTIVITY);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //请求网络，获取标签
    public void getGroupFromNet(String url) {
        //判断是否登陆
        isLand();
        // The sign covers this query plus ApiSecret, but ApiSecret itself is not sent; a null
        // Token becomes the text "null" here.
        String signping = "AppSource=" + UrlContant.AppSource + "&Mac=" + UrlContant.initMac(at) + "&Token=" + Token;
        String newSign = EncryptData.SignString(signping + "&ApiSecret=" + UrlContant.ApiSecret);
        String URL = url + "?" + signping + "&Sign=" + newSign;
        Log.d(TAG + "请求的地址==================", url);
        // The progress bar is dismissed on a successful result, on a non-1 result, on an
        // unreadable answer and on a network error.
        MainActivity.Instance.showProgeessBar();
        StringRequest stringRequest = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                try {
                    JSONObject reuslt = new JSONObject(response);
                    // Only result 1 counts as success; the groups are then read from the data
                    // array.
                    if (reuslt.getInt("result") == 1) {
                        JSONArray data = reuslt.getJSONArray("data");
                        MainActivity.Instance.dimissProgeessBar();
                        int i = 0;
                        int length = data.length();
                        // Both lists are emptied so a reload replaces the tabs instead of adding
                        // to them.
                        if (tabs.size() != 0 && tabs != null)
                            tabs.clear();
                        if (root.getChildCount() != 0)
                            root.removeAllViews();
                        for (; i < length; i++) {
                            Group group = new Group();
                            group.parseGroup(data.getJSONObject(i));
                            tabs.add(group);
                            // Each title is added in the same order as its group, keeping the
                            // indexes aligned.
                            AddTitle(group.getName());
                        }
                        // setTagOnclick must come after the loop, since it attaches to the titles
                        // the loop created.
                        setFragment();
                        setTagOnclick();
                    } else {
                        // On a non-1 result the error background is shown and the request is sent
                        // again 2000 ms later, while this fragment is still there.
                        MainActivity.Instance.dimissProgeessBar();
                        allView.setBackgroundResource(R.drawable.error);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded())
                                    getGroupFromNet(UrlContant.fouse_tab);
                            }
                        }, 2000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MainActivity.Instance.dimissProgeessBar();
                    allView.setBackgroundResource(R.drawable.error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, error.toString());
                allView.setBackgroundResource(R.drawable.error);
                MainActivity.Instance.dimissProgeessBar();
                // count is only increased here, so the toast appears once for each instance of
                // this fragment.
                if (count <= 1) {
                    Toast toast = Toast.makeText(getContext(),"请检查网络相关配置！",Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
                ++count;
                // After each network error the request is retried every 2000 ms until one
                // succeeds or this fragment is gone.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded())
                            getGroupFromNet(UrlContant.fouse_tab);
                    }
                }, 2000);
            }
        });
        mQueue.add(stringRequest);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        // Results for SishenAdapter.RECODE are passed on only when the current page is a news list
        // page.
        if (requestCode == SishenAdapter.RECODE && resultCode == Activity.RESULT_OK) {
            if (fragment_lists.get(viewPager.getCurrentItem()) instanceof AzraelNoComeFragment) {
                AzraelNoComeFragment fragment = (AzraelNoComeFragment) fragment_lists.get(viewPager.getCurrentItem());
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        //ScareFragment
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Refreshes the ScareFragment most recently created by setFragment.
            scareFragment.refreshData();
        }
        if (requestCode == TAGACTIVITY && resultCode == Activity.RESULT_OK) {//重新对标签进行判断
            if(data!=null)
                currGroup = data.getExtras().getParcelable("group");
            // Reloads the tabs; setFragment then reselects currGroup if it is still followed.
            getGroupFromNet(UrlContant.fouse_tab);
        }
        if (requestCode == TAGACTIVITY && resultCode == Activity.RESULT_CANCELED && data != null) {//重新对标签进行判断
            currGroup = data.getExtras().getParcelable("group");
            // On cancel no reload happens; the returned group's page is shown, and its title is
            // scrolled into view with the same test as in onPageSelected.
            viewPager.setCurrentItem(tabs.indexOf(currGroup));
            tempview = root.getChildAt(tabs.indexOf(currGroup));
            Rect r=new Rect();
            Point globalOffset = new Point();
            tempview.getGlobalVisibleRect(r, globalOffset);
            final int x=globalOffset.x;
            if(x > mScreenWidth - rigImageView.getWidth() || x < 0){
                title_hsc.scrollBy(x,0);
            }
        }
    }

    //判断是否登陆
    private boolean isLand() {
        // Reads Token and UserID from "Land" when isLand is set, otherwise from "mac"; either may
        // be null, and getGroupFromNet ignores the returned flag.
        SharedPreferences spf = at.getSharedPreferences("Land", Context.MODE_PRIVATE);
        boolean land = spf.getBoolean("isLand", false);
        if (land) {
            Token = spf.getString("Token", null);
            UserID = spf.getString("UserID", null);
        } else {
            SharedPreferences spf_mac = at.getSharedPreferences("mac", Context.MODE_PRIVATE);
            Token = spf_mac.getString("Token", null);
            UserID = spf_mac.getString("UserID", null);
        }
        return land;
    }


    //生成标签
    @SuppressLint("NewApi")
    public void AddTitle(String text) {
        final TextView tv = new TextView(getContext());
        // Each title gets the text's own width, the strip's full height and a 40 px left margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = 40;
        root.addView(tv, params);
        tv.setText(text);
        // A color state list, so the title's color can follow the selected state that other
        // methods set.
        tv.setTextColor(getResources().getColorStateList(R.color.radioseler));
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
    }


    //移除指定标签
    public void RemoveTitle(Group group) {
        if (tabs.contains(group)) {
            // The index is looked up before removal, since indexOf no longer finds the group
            // afterwards; fragment_lists is not changed here.
            TextView tv = (TextView) root.getChildAt(tabs.indexOf(group));
            tabs.remove(group);
            root.removeView(tv);
        }
    }

    public void setTagOnclick() {
        if(root != null){
            int siza = root.getChildCount();
            for (int i = 0; i < siza; i++) {
                // A final copy of i, so each listener keeps its own title index.
                final int index = i;
                TextView tv = (TextView) root.getChildAt(i);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves the pager to this title's page; the title's selected state is then
                        // updated here directly.
                        viewPager.setCurrentItem(index);
                        if(tempview!=null)
                            tempview.setSelected(false);
                        tempview = v;
                        tempview.setSelected(true);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The filter returns true for every request, so all pending requests are cancelled.
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                request.cancel();
                return true;
            }
        });
        // The queue's threads end with the fragment.
        mQueue.stop();

    }

    private class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built by setFragment instead of creating new ones.
            return fragment_lists.get(position);
        }

        @Override
        public int getCount() {
            return fragment_lists.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as gone on each change, which is needed because setFragment
            // replaces all instances.
            return POSITION_NONE;
        }
    }


}
