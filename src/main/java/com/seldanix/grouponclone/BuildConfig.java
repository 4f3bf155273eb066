package com.seldanix.grouponclone;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
