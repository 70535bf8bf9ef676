/*
 * Lets the user switch push messages on or off, keeping the choice in the Push preferences file
 * and starting or stopping GetPushService to match. initViews restores the checkbox from isPush,
 * defaulting to off, and the checkbox listener writes the new state and starts or stops the
 * service. isServiceWork tells whether a service with a given class name is among the running
 * services.
 */
package com.yd.azraelcoming.mine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.yd.azraelcoming.BaseActivity;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.service.GetPushService;

import java.util.List;

public class SetPushActivity extends BaseActivity {

    private ImageView iv_back;
    private CheckBox checkBox;
    /**
     * Checkbox state captured on the last click.
     */
    private boolean isChecked;
    private SharedPreferences spf;
    private boolean isPush;
    private String TAG = "SetPushActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpush);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        spf = getSharedPreferences("Push", MODE_PRIVATE);
        isPush=spf.getBoolean("isPush",false);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        checkBox = (CheckBox) findViewById(R.id.cb_isSend);
        checkBox.setChecked(isPush);
    }

    @Override
    protected void initEvents() {

        //点击返回按钮，返回主页面
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //选择接收推送信息，开启service；否则，停止service
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when the click listener runs, so this reads the
                // new state.
                isChecked = checkBox.isChecked();
                if (isChecked) {
                    spf.edit().putBoolean("isPush",true).commit();
                    Intent intent = new Intent(SetPushActivity.this, GetPushService.class);
                    startService(intent);
                } else {
                    // Clearing the whole file removes isPush, so the next visit reads the default
                    // false.
                    spf.edit().clear().commit();
                    Intent serIntent = new Intent(SetPushActivity.this, GetPushService.class);
                    stopService(serIntent);
                }
            }
        });
    }

    /**
     * 判断推送信息service是否开启
     * */

    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // At most 40 running services are returned, so a service beyond that count is reported as
        // not running.
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName();
            // getClassName gives the fully qualified name, so serviceName must be passed in that
            // form, for example GetPushService.class.getName().
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

}
