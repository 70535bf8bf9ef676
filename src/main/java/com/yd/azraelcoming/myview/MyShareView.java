/*
 * A linear layout with no added behaviour; its constructors hand everything to LinearLayout, so it
 * works both built in code and inflated from XML.
 */
package com.yd.azraelcoming.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyShareView extends LinearLayout{

    public MyShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyShareView(Context context) {
        super(context);
    }
}
