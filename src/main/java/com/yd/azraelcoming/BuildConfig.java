package com.yd.azraelcoming;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
