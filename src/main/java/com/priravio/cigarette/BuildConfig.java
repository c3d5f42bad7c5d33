package com.priravio.cigarette;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
