package com.example.gif;

public final class R {
  public static final class attr {
    public static final int freezesAnimation=0x7f010002;
    public static final int gifSource=0x7f010000;
    public static final int isOpaque=0x7f010001;
  }
  public static final class drawable {
    public static final int anim_flag_iceland=0x7f020002;
    public static final int ic_launcher=0x7f0200aa;
  }
  public static final class id {
  }
  public static final class layout {
    public static final int activity_main=0x7f030008;
  }
  public static final class string {
    public static final int app_name=0x7f050000;
  }
  public static final class styleable {
    public static final int[] GifTextureView={
					0x7f010000, 0x7f010001
				};
    public static final int GifTextureView_gifSource=0;
    public static final int GifTextureView_isOpaque=1;
    public static final int[] GifView={
					0x7f010002
				};
    public static final int GifView_freezesAnimation=0;
  }
}
