/*
 * Shows the installed and latest app versions and, when the server reports a newer version code,
 * offers to start UpdateService on its download URL. onCreate must run isLand before
 * getNetVersionCode, since the request sends the Token that isLand loads. getVersionCode must run
 * before both the request and initViews, which use the installed version code and name. The POST
 * to the update endpoint fills updateInfo and the new-version views when the result is 1. The
 * update button compares version codes and either shows a toast or a confirm dialog.
 */
package com.yd.azraelcoming.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.yd.azraelcoming.BaseActivity;
import com.yd.azraelcoming.MyApplication;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.myentity.UpdateInfo;
import com.yd.azraelcoming.service.UpdateService;
import com.yd.azraelcoming.utils.UrlContant;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends BaseActivity {

    /**
     * Installed versionCode from PackageManager, sent with the request and compared with the
     * server's code.
     */
    private int appVersionCode;
    private ImageView iv_back;
    private Button bt_genxin;
    private TextView tv_versionName;
    private TextView tv_newVersionName;
    private TextView tv_apkSize;
    private TextView tv_updateDetail;
    private String versionName;
    private RequestQueue requestQueue;
    private String Token;
    /**
     * Stays null until a response with result 1 is parsed; the update button does nothing while it
     * is null.
     */
    private UpdateInfo updateInfo;

    private String TAG="UpdateActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // The queue is shared application-wide and must exist before getNetVersionCode adds to it.
        requestQueue = MyApplication.requestQueue;
        isLand();
        getVersionCode();
        getNetVersionCode();
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_genxin = (Button) findViewById(R.id.bt_genxin);
        tv_versionName = (TextView) findViewById(R.id.tv_versionName);
        tv_versionName.setText(versionName);
        tv_newVersionName = (TextView) findViewById(R.id.tv_newVersionName);
        tv_apkSize = (TextView) findViewById(R.id.tv_apkSize);
        tv_updateDetail = (TextView) findViewById(R.id.tv_updateDetail);


    }

    @Override
    protected void initEvents() {
        //点击返回按钮，退回主界面
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击更新按钮，比较版本号，若版本相同，显示已经是最新版本;若版本不同，提示是否下载
        bt_genxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "gengxin");
                if(updateInfo!=null) {
                    Log.d(TAG, ""+updateInfo.getAPPVersionCode());
                    // Equal or higher local codes count as current: installed 5 against server 5
                    // shows the toast, and 5 against 6 opens the dialog.
                    if (appVersionCode >= updateInfo.getAPPVersionCode()) {
                        Toast.makeText(UpdateActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(UpdateActivity.this);
                        alert.setTitle("版本更新")
                                .setMessage("即将下载最新版本")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The download URL goes to UpdateService as the URL extra.
                                        Intent updateIntent = new Intent(UpdateActivity.this, UpdateService.class);
                                        updateIntent.putExtra("URL",updateInfo.getAppDownloadURL());
                                        startService(updateIntent);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alert.create().show();
                    }
                }
            }
        });
    }

    /**
     * 获取当前版本号，设置版本名称
     */

    private void getVersionCode() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Flags 0 request only the basic package info, which includes versionName and
            // versionCode.
            packInfo = packageManager.getPackageInfo(getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = packInfo.versionName;
        appVersionCode = packInfo.versionCode;
    }

    /**
     * 获取网络版本信息
     */
    public void getNetVersionCode() {
        //请求数据
        Map<String, String> map = new LinkedHashMap<>();
        map.put("AppSource", UrlContant.AppSource);
        map.put("Mac", UrlContant.initMac(this));
        // Token is "" when neither preferences file holds one.
        map.put("Token", Token);
        map.put("AppVersionCode", appVersionCode+"");
        // Sign is derived from the four fields put so far and added after them, so it is not part
        // of its own input; the LinkedHashMap keeps the fields in insertion order.
        String Sign = UrlContant.getSignUrl(map);
        map.put("Sign", Sign);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlContant.updateMessage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("result");
                    // Any result other than 1 leaves updateInfo and the views as they were, and no
                    // message is shown.
                    if (1 == result) {
                        JSONObject updateObject = jsonObject.getJSONObject("data");
                        updateInfo = new UpdateInfo();
                        updateInfo.parseUpdateInfo(updateObject);
                        tv_newVersionName.setText(updateInfo.getAPPVersionName());
                        // The app size is shown with an M suffix after the number the server
                        // gives.
                        tv_apkSize.setText(updateInfo.getAppSize()+"M");
                        tv_updateDetail.setText(updateInfo.getUpdateDetails());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UpdateActivity.this, "获取更新信息失败，请检查您的网络", Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only request failures reach here; a malformed body is caught above and shows the
                // same toast.
                Toast.makeText(UpdateActivity.this, "获取更新信息失败，请检查您的网络", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these pairs as the POST body.
                return map;
            }
        };
        // The request runs asynchronously on the shared queue; onCreate does not wait for it.
        requestQueue.add(stringRequest);

    }

    /**
     * 判断当前用户是否登录,获取Token
     * */

    private boolean isLand() {
        SharedPreferences spf = getSharedPreferences("Land", MODE_PRIVATE);
        // A signed-in user's token comes from Land; otherwise the mac file supplies it.
        boolean land = spf.getBoolean("isLand", false);
        if (land) {
            Token = spf.getString("Token", "");
        } else {
            SharedPreferences sp = getSharedPreferences("mac", MODE_PRIVATE);
            Token = sp.getString("Token", "");

        }
        // onCreate ignores the returned flag and relies only on Token having been set.
        return land;
    }

}
