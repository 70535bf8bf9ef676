/*
 * Hosts the two-tab main screen: a container that starts with EssenceFragment and can swap to
 * FouseFragment, a button that passes MineActivity.class to startActivity, and an update check run
 * once on creation. onCreate warns about the connection type and builds the views and listeners.
 * isLand then loads the Token from SharedPreferences, and getNetVersionCode signs it into a POST
 * to UrlContant.updateMessage on the Volley queue shared through MyApplication. A result of 1
 * fills updateInfo, and updateInMain compares versions to decide whether to show a dialog. The
 * public static Instance exposes the current activity together with its dialog and progress-bar
 * helpers.
 */
package com.yd.azraelcoming;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.yd.azraelcoming.essence.EssenceFragment;
import com.yd.azraelcoming.essence.SishenAdapter;
import com.yd.azraelcoming.fouse.FouseFragment;
import com.yd.azraelcoming.mine.LandActivity;
import com.yd.azraelcoming.mine.MineActivity;
import com.yd.azraelcoming.myentity.UpdateInfo;
import com.yd.azraelcoming.myview.MyDialog;
import com.yd.azraelcoming.service.UpdateService;
import com.yd.azraelcoming.utils.NetWorkUtils;
import com.yd.azraelcoming.utils.UrlContant;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
private TextView tv_mine,tv_radioOne,tv_radioTwo;
private FragmentManager manager;
private String TAG = "MainActivity";
private UpdateInfo updateInfo;
private MyDialog progressDialog;
private boolean isExit = false;
protected NetWorkUtils mNetWorkUtils;
public static MainActivity Instance;//当前Actiity的实例
private boolean land;
private RequestQueue requestQueue;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_main);
	Instance = this;
	mNetWorkUtils = new NetWorkUtils(this);
	// The queue is created in MyApplication.onCreate, which runs before any activity is created,
	// so every request from this screen goes through that one shared queue.
	requestQueue = MyApplication.requestQueue;
	isWIFIReminde();//无网络时,Toast提示用户检查网络连接
	initViews();
	initEvents();
	// Must stay before getNetVersionCode: isLand sets Token, which the update request puts into
	// its signed parameters, so swapping the two calls would sign and send a null Token.
	land = isLand();
	getNetVersionCode();
}
/**
 * 网络链接状态的提醒
 */
public void isWIFIReminde(){
	Context applicationContext = getApplicationContext();
	ConnectivityManager conMan = (ConnectivityManager)applicationContext.getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
	// 检查网络连接
	NetworkInfo mobileNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);//移动网络连接信息
	NetworkInfo wifiNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);//WIFI信息
	NetworkInfo info = conMan.getActiveNetworkInfo();//获取当前激活的网络连接信息
	// The checks run in this order, so when both mobile and Wi-Fi report connected the mobile
	// warning wins. An active network that is neither a connected mobile nor a connected Wi-Fi
	// network gets no toast at all.
	if (info == null) {
		Toast.makeText(getBaseContext(), "当前网络无连接，请检查网络连接状态", Toast.LENGTH_LONG).show();
	}else if(mobileNetworkInfo != null && mobileNetworkInfo.isConnected()){
		Toast.makeText(getBaseContext(), "当前网络连接为手机移动网络连接,请注意连接WIFI！", Toast.LENGTH_LONG).show();
	}else if(wifiNetworkInfo != null && wifiNetworkInfo.isConnected()){
		Toast.makeText(getBaseContext(), "当前网络为网络连接,请放心使用！", Toast.LENGTH_LONG).show();
	}
	
}
@Override
protected void initViews() {
	tv_mine = (TextView) findViewById(R.id.tv_minebutton);
	tv_radioOne = (TextView) findViewById(R.id.rb01_main);
	tv_radioTwo = (TextView) findViewById(R.id.rb02_main);
	// Marks the first tab to match the EssenceFragment added below; both click listeners use
	// isSelected as the record of which tab is shown.
	tv_radioOne.setSelected(true);
	manager = getSupportFragmentManager();
	FragmentTransaction transaction = manager.beginTransaction();
	Fragment fragment = new EssenceFragment();
	Bundle bundle = new Bundle();
	bundle.putInt("mScreenWidth", mScreenWidth);//屏幕的宽度传递给子Fragment
	fragment.setArguments(bundle);
	// add rather than replace because the container is still empty on first creation; every later
	// replace reuses the tag content_fragment.
	transaction.add(R.id.ll_container_main, fragment, "content_fragment");//第一个显示的页面
	transaction.commit();
}
@Override
protected void initEvents() {
	tv_mine.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(MineActivity.class);
		}
	});
	tv_radioOne.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clicking the tab already shown does nothing; otherwise a fresh EssenceFragment with
			// the same width argument replaces the current content.
			if(!tv_radioOne.isSelected()){
				FragmentTransaction transaction = manager.beginTransaction();
				tv_radioOne.setSelected(true);
				tv_radioTwo.setSelected(false);
				Fragment fragment = new EssenceFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("mScreenWidth", mScreenWidth);//屏幕的宽度传递给子Fragment
				fragment.setArguments(bundle);
				transaction.replace(R.id.ll_container_main, fragment, "content_fragment");
				transaction.commit();
			}
		}
	});
	tv_radioTwo.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v){
			if(!tv_radioTwo.isSelected()){
				// isLand re-reads SharedPreferences on every click, so a change to the stored
				// isLand flag is seen on the next click. When it is false, the selection stays on
				// the first tab and LandActivity.class goes to startActivity instead.
				if(isLand()){
					FragmentTransaction transaction = manager.beginTransaction();
					tv_radioOne.setSelected(false);
					tv_radioTwo.setSelected(true);
					Fragment fragment = new FouseFragment();
					transaction.replace(R.id.ll_container_main, fragment, "content_fragment");
					transaction.commit();
				}else{
					startActivity(LandActivity.class);
				}
			}
		}
	});
}
//请求码为13的结果转交给EssenceFragment处理
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Other request codes and non-OK results stop at super. Matching results bypass the fragment
	// manager and go straight to the static EssenceFragment.Instance.
	if(resultCode == RESULT_OK && requestCode==SishenAdapter.RECODE){
		EssenceFragment.Instance.onActivityResult( requestCode,  resultCode,  data);
	}
}
@Override
protected void onPause() {
	super.onPause();
}
@Override
protected void onStop() {
	super.onStop();
}
@Override
protected void onDestroy() {
	super.onDestroy();
}
@Override
protected void onResume() {
	super.onResume();
	// Each resume writes alpha 1.0 into the window attributes, so any lower alpha set earlier on
	// this window does not last past a return to the activity.
	android.view.WindowManager.LayoutParams lp2=getWindow().getAttributes();       
    lp2.alpha=1.0f;        
    getWindow().setAttributes(lp2); 
}
@Override
protected void onRestart() {
	super.onRestart();
}
public void showDiolog(String title,String message,String posStr,DialogInterface.OnClickListener posClick,String negaStr,DialogInterface.OnClickListener negatClick){
	showAlertDialog(title, message, posStr, posClick, negaStr, negatClick);
}
//进入主界面的更新信息提示
public void updateInMain(){
	// Only a strictly newer server code shows a dialog: with an appVersionCode of 5, a server code
	// of 6 prompts, while 5 or 4 does nothing. updateInfo is assigned in the response handler
	// right before this is called.
	if(updateInfo.getAPPVersionCode()>appVersionCode){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		AlertDialog dialog = null;
		// The optional path offers update and cancel. The forced path below has only the update
		// button, and its back key both dismisses the dialog and finishes this activity, so
		// declining the update means leaving the screen.
		if(!updateInfo.getUpdateIsMust()){//非强制更新	
			alert.setTitle("版本更新").setMessage("发现新版本,建议立即更新使用.")
			 .setPositiveButton("更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// UpdateService receives the download URL under the extra key URL.
				Intent updateIntent =new Intent(MainActivity.this,UpdateService.class);
				updateIntent.putExtra("URL", updateInfo.getAppDownloadURL());
				startService(updateIntent);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
			dialog = alert.create();
		}else{//强制更新
			alert.setTitle("版本更新").setMessage("发现新版本,建议立即更新使用.")
			 .setPositiveButton("更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent updateIntent =new Intent(MainActivity.this,UpdateService.class);
				updateIntent.putExtra("URL", updateInfo.getAppDownloadURL());
				startService(updateIntent);
				dialog.dismiss();
			}
		});
			dialog = alert.create();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
		                dialog.dismiss();
		                MainActivity.this.finish();
					}
					// Returning false leaves the key event unconsumed, so the dialog's own key
					// handling still runs after finish is requested.
					return false;
				}
			});
		}
		// Applies to both branches: a tap outside cannot dismiss either dialog.
		dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		dialog.show();
	}
}
private int appVersionCode;
/**
 * 获取版本号
 */
private int getVersionCode() {
	PackageManager packageManager = getPackageManager();
	PackageInfo packInfo = null;
	try {
		packInfo = packageManager.getPackageInfo(getPackageName(),0);
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}
	return packInfo.versionCode;
}
/**
 * 在联网获取版本号
 */
public void getNetVersionCode(){
	// The installed versionCode is kept in appVersionCode for the later comparison in
	// updateInMain, and it is also sent to the server.
	appVersionCode = getVersionCode();
	// LinkedHashMap keeps insertion order, so getSignUrl sees the four fields in the order they
	// are put. Sign is added only afterwards, so it is not part of its own input, and the same map
	// then becomes the POST form body through getParams.
	Map<String, String> map=new LinkedHashMap<String, String>();
	map.put("AppSource", UrlContant.AppSource);
	map.put("Mac", UrlContant.initMac(this));
	map.put("Token", Token);
	map.put("AppVersionCode",appVersionCode+"");
	String Sign =UrlContant.getSignUrl(map);
	map.put("Sign", Sign);
	StringRequest stringRequest = new StringRequest(Request.Method.POST,UrlContant.updateMessage,
			 new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				Log.d(TAG, response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only result 1 leads to a dialog; any other result, a missing key
					// (JSONException) or a network error ends silently. Volley calls this listener
					// on the main thread, so updateInMain can show a dialog directly.
					if(1==jsonObject.getInt("result")){
						JSONObject updateObject = jsonObject.getJSONObject("data");
						updateInfo = new UpdateInfo();
						updateInfo.parseUpdateInfo(updateObject);
						updateInMain();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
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
/**
 * Separate from MyApplication.Token: isLand fills it and getNetVersionCode reads it.
 */
private String Token;
/**
 * 判断用户是否登陆并获取用户的Token
 * @return 用户是否登陆
 */
public boolean isLand(){
	// The Land preferences hold the login flag; when it is false the Token comes from the mac
	// preferences instead, and a missing key leaves Token null.
	SharedPreferences spf = getSharedPreferences("Land", MODE_PRIVATE);
	boolean land = spf.getBoolean("isLand", false);
	if(land){
		Token = spf.getString("Token", null);
	}else {
		//未登陆时读取"mac"中保存的Token
		spf=getSharedPreferences("mac", MODE_PRIVATE);
		Token = spf.getString("Token", null);
	}
	return land;
}
/**
 * 显示网络登陆是的进度条
 */
public void showProgeessBar(){
	// Creates the MyDialog once and reuses it; the isShowing check stops repeated calls from
	// showing it twice.
	if(progressDialog==null){
		progressDialog = new MyDialog(this, 1);
	}
	if(!progressDialog.isShowing()){
		progressDialog.showDialog();
	}
}
/**
 * 隐藏进度条
 */
public void dimissProgeessBar(){
	// Does nothing if the bar was never created or is already hidden.
	if(progressDialog!=null&&progressDialog.isShowing()){
		progressDialog.cancel();
	}
}
//双击退出程序
@Override
public void onBackPressed() {
	// The first press shows the toast and sets isExit. A second press before the reset thread
	// clears the flag falls through to the default back handling. Example: presses at 0 s and 2 s
	// exit, while presses at 0 s and 4 s only show the toast twice.
	if(isExit){
		super.onBackPressed();
	}else{
		Toast.makeText(getApplicationContext(), "再按一次退出程序！", Toast.LENGTH_SHORT).show();
		isExit = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The three-second wait runs on its own thread, so the main thread is not
					// blocked while the exit window is open.
					Thread.sleep(3*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				isExit = false;
			}
		}).start();
	}
}
}
