package com.dradaria.analytics.util;

public class LogConstants {
    public static final String TAG = "AnalyticsSdk";
}
