package com.zentaria.irextender;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
