/*
 * Stand-in for JPush's Android client (not served by any registry). It reaches no push
 * service: setAliasAndTags keeps the alias on this device and answers 0 (success).
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    /** The alias registered last, as the push service would hold it for this device. */
    public static String alias;

    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
            TagAliasCallback callback) {
        JPushInterface.alias = alias;
        callback.gotResult(0, alias, tags);
    }
}
