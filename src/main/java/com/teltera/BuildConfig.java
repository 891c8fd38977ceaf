package com.teltera;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
