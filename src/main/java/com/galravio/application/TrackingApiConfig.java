package com.galravio.application;

/**
 * Keys and server addresses. The addresses point at the servers' stand-in on this machine.
 */
public class TrackingApiConfig {
    public static final String PUSH_AppKey = "YOUR_JPUSH_APPKEY";

    /**
     * Not final, so a change applies to every request sent after it.
     */
    public static String CLOUD_URL = "http://127.0.0.1:8090/";
    public static String TRACKING_URL = "http://127.0.0.1:8090/";
    public static String NEWS_URL = "http://127.0.0.1:8090/109-35";
}
