package com.cytario.acupressure;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
