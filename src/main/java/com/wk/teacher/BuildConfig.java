package com.wk.teacher;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
