/*
 * Shows the signed-in phone number and user ID, and signs the user out by wiping the Land
 * preferences file. initViews reads both values from that file, and the quit button clears it and
 * finishes with RESULT_OK so the caller can react.
 */
package com.yd.azraelcoming.mine;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yd.azraelcoming.BaseActivity;
import com.yd.azraelcoming.R;

public class QuitActivity extends BaseActivity{

    private ImageView iv_back;
    private TextView tv_phoneNum;
    private TextView tv_userID;
    private Button bt_quit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit);

        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        tv_phoneNum = (TextView) findViewById(R.id.tv_phoneNum);
        tv_userID= (TextView) findViewById(R.id.tv_userId);
        bt_quit= (Button) findViewById(R.id.bt_quit);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        SharedPreferences spf=getSharedPreferences("Land",MODE_PRIVATE);
        // A missing value comes back null, and string concatenation renders it as the text null.
        tv_phoneNum.setText("当前账号："+spf.getString("PhoneNum",null));
        tv_userID.setText("用户ID："+spf.getString("UserID",null));
    }

    @Override
    protected void initEvents() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击退出按钮，退出账号
        bt_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除sharedPreference信息
                SharedPreferences spf=getSharedPreferences("Land",MODE_PRIVATE);
                // clear removes every key in Land, including isLand and Token, so UpdateActivity
                // then takes its token from the mac file.
                spf.edit().clear().commit();

                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
