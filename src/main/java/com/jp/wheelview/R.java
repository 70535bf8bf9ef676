package com.jp.wheelview;

public final class R {
  public static final class attr {
    public static final int isEnable=0x7f01000d;
    public static final int itemNumber=0x7f010008;
    public static final int lineColor=0x7f010009;
    public static final int lineHeight=0x7f01000a;
    public static final int maskHight=0x7f01000b;
    public static final int noEmpty=0x7f01000c;
    public static final int normalTextColor=0x7f010003;
    public static final int normalTextSize=0x7f010004;
    public static final int selectedTextColor=0x7f010005;
    public static final int selectedTextSize=0x7f010006;
    public static final int unitHight=0x7f010007;
  }
  public static final class string {
    public static final int app_name=0x7f050000;
  }
  public static final class styleable {
    public static final int[] WheelView={
					0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
					0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
					0x7f01000b, 0x7f01000c, 0x7f01000d
				};
    public static final int WheelView_isEnable=10;
    public static final int WheelView_itemNumber=5;
    public static final int WheelView_lineColor=6;
    public static final int WheelView_lineHeight=7;
    public static final int WheelView_maskHight=8;
    public static final int WheelView_noEmpty=9;
    public static final int WheelView_normalTextColor=0;
    public static final int WheelView_normalTextSize=1;
    public static final int WheelView_selectedTextColor=2;
    public static final int WheelView_selectedTextSize=3;
    public static final int WheelView_unitHight=4;
  }
}
