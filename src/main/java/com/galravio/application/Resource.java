package com.galravio.application;

/**
 * The logged-in session: set by the login, read by every request.
 */
public class Resource {
    /**
     * Process-wide statics. They are lost when the process ends, until the next login sets them.
     */
    public static int cloudVehID;
    public static int cloudEVUid;
    public static String sessionId;
    public static String loginToken;
}
