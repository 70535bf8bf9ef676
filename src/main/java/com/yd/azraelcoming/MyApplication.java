/*
 * Sets up process-wide state when the app starts: a static application Context, one Volley
 * RequestQueue that MainActivity also uses, and a lifecycle callback that counts started
 * activities. When the count rises from zero the app is treated as coming to the foreground, and
 * when it falls back to zero, as going to the background. Each change reloads Token through isLand
 * and posts a signed timing record to UrlContant.countTime through logRemain. Token and UserID are
 * static, so isLand and isLand2 overwrite the same values for the whole process.
 */
package com.yd.azraelcoming;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.yd.azraelcoming.utils.UrlContant;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 作用：监测程序的退后台或前台的切换
 */
public class MyApplication extends Application {
	public static Context context;
	public static String Token,UserID;//用于记录用户是否登陆
	public static RequestQueue requestQueue;
    @Override
    @SuppressLint("NewApi")
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback)
    {
        super.registerActivityLifecycleCallbacks(callback);
    }
	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Created before the lifecycle callback is registered, so logRemain already has a queue
		// when the first activity starts.
		requestQueue = Volley.newRequestQueue(context);
		registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
	}
	/**
	 * Returns null until onCreate has run, and isLand2 depends on the same field.
	 */
	public static Context getContext(){
		return context;
	}
    //判断程序是否在前后台切换的切换方法
    @SuppressLint("NewApi")
    public class MyActivityLifecycleCallbacks implements ActivityLifecycleCallbacks
    {
        /**
         * Counts activities between onActivityStarted and onActivityStopped; isBack starts true so
         * that the very first start counts as entering the foreground.
         */
        private int activityCount;
        private boolean isBack = true;
        
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
        }
        
        @Override
        public void onActivityStarted(Activity activity)
        {
            // Example: A starts (count 1, foreground, logRemain(2)), B starts (count 2, nothing),
            // A stops (count 1), B stops (count 0, background, logRemain(1)). isLand runs first so
            // that logRemain sends the current Token.
            activityCount ++;
            if (isBack)
            {
                Log.i("App", "程序进入前台");
                isLand();
                isBack = false;
                logRemain(2);
            }
        }
        
        @Override
        public void onActivityResumed(Activity activity)
        {
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
        }
        
        @Override
        public void onActivityStopped(Activity activity)
        {
            // Only the drop to zero marks the background, and isBack is reset there so the next
            // start logs a foreground entry again.
            activityCount--;
            if (activityCount == 0)
            {
                isBack = true;
                Log.i("App", "程序进入后台");
                isLand();
                logRemain(1);
            }
        }
        
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {
        }
        
        @Override
        public void onActivityDestroyed(Activity activity)
        {
        }
        
    }
	/**
	 * 启动和退出程序均记录停留时
	 * @param isClose
	 */
	private void logRemain(int isClose) {
		// Uses the same signing scheme as the update check: the fields go in a fixed insertion
		// order, Sign is computed over them and appended last, and the map is sent as the POST
		// body. The response is only logged and errors are ignored.
		Map<String, String> map=new LinkedHashMap<String, String>();
		map.put("AppSource", UrlContant.AppSource);//App源
		map.put("Mac",UrlContant.initMac(this));//Mac地址
		map.put("Token",Token);//Token
		map.put("IsClose",isClose+"");//isClose,启动为2,退出为1
		String Sign =UrlContant.getSignUrl(map);
		map.put("Sign", Sign);
		StringRequest stringRequest =  new StringRequest(Request.Method.POST,UrlContant.countTime,
						 new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.d("App", response);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
							}
						}){
							@Override
							protected Map<String, String> getParams()
							{
								return map;
							}
						};
		requestQueue.add(stringRequest);
	}
	public boolean isLand(){
		SharedPreferences spf = getSharedPreferences("Land", MODE_PRIVATE);
		boolean land = spf.getBoolean("isLand", false);
		if(land){
			Token = spf.getString("Token", "");
		}else {
			//未登陆时读取"mac"中保存的Token
			// Before the first device login there is none: "" goes out, as a null can't be sent.
			spf=getSharedPreferences("mac", MODE_PRIVATE);
			Token = spf.getString("Token", "");
		}
		return land;
	}
	/**
	 * 判断是否登陆
	 * @return
	 */
	public static boolean isLand2(){
		// Unlike isLand, missing keys leave Token and UserID null here. It reads through the
		// static context, so it works without an instance but only after onCreate.
		SharedPreferences spf = context.getSharedPreferences("Land", MODE_PRIVATE);
		boolean land = spf.getBoolean("isLand", false);
		if(land){
			Token = spf.getString("Token", null);
			UserID = spf.getString("UserID", null);
		}else {
			//未登陆时读取"mac"中保存的Token和UserID
			spf = context.getSharedPreferences("mac", MODE_PRIVATE);
			Token = spf.getString("Token", null);
			UserID = spf.getString("UserID", null);
		}
		return land;
	}
}
