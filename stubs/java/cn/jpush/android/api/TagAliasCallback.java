/*
 * Stand-in for JPush's Android client (not served by any registry): the callback that
 * JPushInterface.setAliasAndTags answers through.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
