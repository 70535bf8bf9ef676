/*
 * Shows the tips of one safety manual as swipeable pages, with a caption of the form "n/total
 * text". onCreate reads SMID from the intent, loads the stored Token and posts the signed request,
 * then finds the views. The answer fills dataList and list together with one ImageView per tip,
 * and MyVpAdapter reads both lists. A single tap on the root layout shows or hides the caption's
 * scroll view and the top bar.
 */
package com.yd.azraelcoming.essence;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.yd.azraelcoming.BaseActivity;
import com.yd.azraelcoming.MyApplication;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.myview.MyRelativeLayout;
import com.yd.azraelcoming.myentity.PicAndText2;
import com.yd.azraelcoming.utils.UrlContant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description  安全讲堂的图文详情页
 */
public class ImageNewsDetailActivity extends BaseActivity {
    private static String TAG = "ImageNewsDetailActivity";
    private ViewPager viewPager;
    private MyVpAdapter myVpAdapter;
    /**
     * One ImageView per tip, at the same index as its PicAndText2 in dataList.
     */
    private List<ImageView> list = new ArrayList<>();
    private List<PicAndText2> dataList = new ArrayList<>();
    private RequestQueue requestQueue;
    private TextView tv_news;
    private int SMID;
    private ScrollView scrollView;
    private MyRelativeLayout myrelative;
    private GestureDetector myGestureDetector;
    private ImageView iv_back;
    private RelativeLayout rl_top;

    private String Token;
    private String UserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagenewsdetail);
        // Uses the application-wide queue, so no queue is stopped here.
        requestQueue = MyApplication.requestQueue;
        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra gives SMID 0.
            SMID = intent.getIntExtra("SMID", 0);
        }
       isLand();
        // Sent before initViews; the listener still runs later on the main thread, after
        // myVpAdapter and tv_news are set.
        getDataFromNet();
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        myGestureDetector = new GestureDetector(this, new MyGestureDetector());
        iv_back = (ImageView) findViewById(R.id.iv_back);
        viewPager = (ViewPager) findViewById(R.id.vp);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        tv_news = (TextView) findViewById(R.id.tv_news);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        // The adapter is given these same list objects, so items added later show up after
        // notifyDataSetChanged.
        myVpAdapter = new MyVpAdapter(dataList, list, this);
        viewPager.setAdapter(myVpAdapter);
        myrelative = (MyRelativeLayout) findViewById(R.id.myrelative);
    }

    @Override
    protected void initEvents() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                PicAndText2 picAndtext = dataList.get(position);
                // Example: position 2 in five tips shows "3/5 " followed by that tip's text.
                tv_news.setText(position + 1 + "/" + dataList.size() + " " + picAndtext.getText());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //监听RelativeLayout触摸事件
        myrelative.registerMyOnTouchListener(new MyRelativeLayout.MyOnTouchListener() {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                myGestureDetector.onTouchEvent(ev);
                // Returns false so the touch still reaches the child views; the detector only
                // watches.
                return false;
            }
        });

    }

    public void getDataFromNet() {
        // LinkedHashMap iterates in the order AppSource, Mac, Token, SMID; the sign is made before
        // Sign is put, so Sign is not part of the signed data.
        final Map<String, String> map = new LinkedHashMap<>();
        map.put("AppSource", UrlContant.AppSource);
        map.put("Mac", UrlContant.initMac(this));
        map.put("Token", Token);
        map.put("SMID", SMID + "");
        String Sign = UrlContant.getSignUrl(map);
        map.put("Sign", Sign);
        // A POST whose form fields come from getParams, which returns this map including Sign.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlContant.safeManual, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (1 == object.getInt("result")) {
                        JSONObject data = object.getJSONObject("data");
                        JSONArray dataArray = data.getJSONArray("lSafeManual_Tip");
                        for (int i = 0; i < dataArray.length(); i++) {
                            PicAndText2 picAndText = new PicAndText2();
                            JSONObject picObject = dataArray.getJSONObject(i);
                            picAndText.parsePicAndText(picObject);
                            // dataList and list grow together, so index i refers to the same tip
                            // in both.
                            dataList.add(picAndText);
                            ImageView imageView = new ImageView(ImageNewsDetailActivity.this);
                            list.add(imageView);

                        }
                        myVpAdapter.notifyDataSetChanged();
                        // This sets the counter for the first page, which onPageSelected does not
                        // report at startup. A manual without tips has no first page.
                        if (!dataList.isEmpty())
                            tv_news.setText("1" + "/" + dataList.size() + " " + dataList.get(0).getText());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    // 判断是否登陆
    private boolean isLand() {
        // Same lookup as the fragment: "Land" when isLand is set, otherwise "mac"; Token may stay
        // null.
        SharedPreferences spf = getSharedPreferences("Land", MODE_PRIVATE);
        boolean land = spf.getBoolean("isLand", false);
        if (land) {
            Token = spf.getString("Token", null);
            UserID = spf.getString("UserID", null);
        } else {
            SharedPreferences spf_mac = getSharedPreferences("mac", MODE_PRIVATE);
            Token = spf_mac.getString("Token", null);
            UserID = spf_mac.getString("UserID", null);
        }
        return land;
    }

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Each view is toggled on its own, so the two stay in step only if they start with the
            // same visibility.
            if (scrollView.getVisibility() == View.VISIBLE) {
                scrollView.setVisibility(View.GONE);
            } else {
                scrollView.setVisibility(View.VISIBLE);
            }
            if (rl_top.getVisibility() == View.VISIBLE) {
                rl_top.setVisibility(View.GONE);
            } else {
                rl_top.setVisibility(View.VISIBLE);
            }
            // The tap is not consumed here; the superclass result is returned.
            return super.onSingleTapUp(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
