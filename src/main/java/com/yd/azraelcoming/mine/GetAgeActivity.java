/*
 * Lets the user pick a birth date in a bottom popup and returns the resulting age text and that
 * date to the caller. onCreate reads the Age extra, initViews inflates the popup layout and builds
 * the PopupWindow, and initEvents wires the listeners, so the popup exists before any click can
 * reach it. Tapping the age text toggles the popup. Its finish button checks the date, computes
 * the age and stores the formatted date in birthday. The complete button returns both as the Age
 * and Birthday extras with RESULT_OK.
 */
package com.yd.azraelcoming.mine;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.yd.azraelcoming.BaseActivity;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.utils.MyDateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetAgeActivity extends BaseActivity {

    /**
     * Age text passed in by the caller; it is shown unchanged until a date is accepted.
     */
    private String age;

    private ImageView iv_back;
    private PopupWindow popupWindow;

    private View popView;
    private TextView p_tv_finish;
    private DatePicker p_datePicker;
    private TextView tv_complete;

    private TextView tv_age;
    /**
     * Accepted birth date as yyyy-MM-dd; if the user completes without accepting a date, this
     * empty string is what gets returned.
     */
    private String birthday="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getage);
        Intent intent=getIntent();
        age=intent.getStringExtra("Age");
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_complete = (TextView) findViewById(R.id.tv_complete);

        tv_age= (TextView) findViewById(R.id.tv_age);
        tv_age.setText(age);

        //初始化mPopupWinow
        popView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
        p_tv_finish = (TextView) popView.findViewById(R.id.tv_finish);
        p_datePicker = (DatePicker) popView.findViewById(R.id.dp);
        initPopWindow();
    }

    @Override
    protected void initEvents() {
        //点击返回按钮，返回
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //点击完成按钮，返回初始页面
        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // The age is read back from the view, so it is either the original Age extra or
                // the last computed value such as 23岁.
                intent.putExtra("Age",tv_age.getText().toString());
                intent.putExtra("Birthday",birthday);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        //显示popwindow
        tv_age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the age text toggles the popup; since it ignores outside touches and
                // takes no focus, this tap or an accepted date is what closes it.
                if (!popupWindow.isShowing()) {
                    popupWindow.showAtLocation((View) findViewById(R.id.getage), Gravity.BOTTOM, 0, 0);
                }else{
                    popupWindow.dismiss();
                }
            }
        });

        //计算年龄
        p_tv_finish.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only the year is taken here; today's month and day are read separately when the
                // age is adjusted below.
                String currentYear=new MyDateUtils().getCurrntTime("yyyy");
                int year=Integer.parseInt(currentYear);
                int birthYear=p_datePicker.getYear();
                // DatePicker months run 0 to 11, so one is added: March comes back as 2 and
                // becomes 3.
                int month =p_datePicker.getMonth()+1;
                int day=p_datePicker.getDayOfMonth();
                String p_date="";
                p_date=p_date+birthYear;
                // Month and day are padded to two digits so the string matches yyyy-MM-dd: 1995,
                // 3, 7 becomes 1995-03-07.
                if(month>=10) {
                    p_date = p_date+"-"+month;
                }else{
                    p_date= p_date+"-"+"0"+month;
                }

                if(day>=10){
                    p_date=p_date+"-"+day;
                }else{
                    p_date=p_date+"-"+"0"+day;
                }
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                Date date= null;
                try {
                    date = sdf.parse(p_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The parsed date is local midnight of the chosen day, so today passes the check
                // and any later day is rejected.
                long timeStemp=date.getTime();
                long currentTimeMillis=System.currentTimeMillis();
                if(timeStemp>currentTimeMillis){
                    Toast.makeText(GetAgeActivity.this,"请选择正确的出生日期",Toast.LENGTH_SHORT).show();
                }else{
                    // A birthday still to come this year takes one year off: born 2000-12-31,
                    // on 2024-06-01 the age is 23.
                    int years=year-birthYear;
                    // Today's MMdd parses as a plain number, 0601 becoming 601, which puts it on
                    // the same scale as month*100+day.
                    if(Integer.parseInt(new MyDateUtils().getCurrntTime("MMdd"))<month*100+day){
                        years--;
                    }
                    tv_age.setText(years+"岁");
                    // Only an accepted date is kept, so complete returns it with its age.
                    birthday=p_date;
                    popupWindow.dismiss();
                }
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
        // Neither focusable nor closed by outside touches, so the popup stays open until it is
        // dismissed in code.
        popupWindow.setFocusable(false);
        // 设置弹出窗体显示时的动画
        popupWindow.setAnimationStyle(R.style.popWidowAnim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup still open would outlive the activity's window, so it closes with it.
        popupWindow.dismiss();
    }
}
