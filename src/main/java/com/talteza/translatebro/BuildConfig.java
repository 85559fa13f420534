package com.talteza.translatebro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
