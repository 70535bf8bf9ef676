/*
 * Lets the user pick a province and city in a bottom popup, remembers the choice and returns the
 * city name to the caller. onCreate shows the Address extra, then runs initViews, initEvents and
 * initPopWindow in that order. initPopWindow must follow initViews because it reads the
 * preferences file opened there to preselect the last saved province and city. The popup's finish
 * button writes the picker's IDs to the city preferences file and shows the city name, and the
 * complete button returns the displayed text as the City extra.
 */
package com.yd.azraelcoming.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yd.azraelcoming.BaseActivity;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.myview.CityPicker;

public class GetCityActivity extends BaseActivity{

    private ImageView iv_back;
    private String cityString;

    private TextView tv_province;
    private View  popView;
    private PopupWindow popupWindow;
    private TextView p_tv_finish;

    /**
     * Preferences file city, holding the last saved province and city IDs; it is read only when
     * the popup is built.
     */
    private SharedPreferences spf;
    private CityPicker p_cityPicker;

    private TextView tv_complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acrivity_getcity);
        Intent intent=getIntent();
        cityString=intent.getStringExtra("Address");
        initViews();
        initEvents();
        initPopWindow();
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_province= (TextView) findViewById(R.id.tv_province);
        tv_province.setText(cityString);

        popView = LayoutInflater.from(this).inflate(R.layout.popwindow2, null);
        p_tv_finish = (TextView) popView.findViewById(R.id.tv_finish);
        p_cityPicker = (CityPicker) popView.findViewById(R.id.cp);

        spf=getSharedPreferences("city", MODE_PRIVATE);

        tv_complete= (TextView) findViewById(R.id.tv_complete);

    }

    @Override
    protected void initEvents() {
        tv_province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!popupWindow.isShowing()) {
                    // The popup is anchored at the bottom of the view with id getage; a second tap
                    // on the province text closes it.
                    popupWindow.showAtLocation((View) findViewById(R.id.getage), Gravity.BOTTOM, 0, 0);
                }else{
                    popupWindow.dismiss();
                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //保存选中的省市，并显示城市
        p_tv_finish.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Local preferences object for the same city file that the field points to.
                SharedPreferences spf=getSharedPreferences("city",MODE_PRIVATE);
                SharedPreferences.Editor edit=spf.edit();
                edit.putInt("city",p_cityPicker.getSelectedCityID());
                edit.putInt("province",p_cityPicker.getSelectedProviceID());
                // commit writes synchronously, so the IDs are stored before the popup closes and a
                // later visit preselects them.
                edit.commit();
                tv_province.setText(p_cityPicker.getCity());
                popupWindow.dismiss();
            }
        });

        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // Returns whatever the text shows, which is the Address extra if no city was
                // picked.
                intent.putExtra("City",tv_province.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    // 初始化popwindow
    private void initPopWindow() {
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        //点击popwindow外区域，不消失
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        // 设置弹出窗体显示时的动画
        popupWindow.setAnimationStyle(R.style.popWidowAnim);
        // Both IDs default to 0 when nothing has been saved yet, and the picker is preselected
        // with them.
        int proviceID=spf.getInt("province",0);
        int cityID=spf.getInt("city",0);
        p_cityPicker.setDefalt(proviceID,cityID);  //设置默认选中项
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup still open would outlive the activity's window, so it closes with it.
        popupWindow.dismiss();
    }
}
