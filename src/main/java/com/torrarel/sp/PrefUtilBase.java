/*
 * Reads and writes keys in whatever SharedPreferences getSp returns, fetching it again on every
 * call. Each write opens its own editor and commits synchronously, ignoring commit's result. Reads
 * fall back to null, a given default, or false.
 */
package com.torrarel.sp;

import android.content.SharedPreferences;

/**
 * SharedPreferences读写基类
 */
public abstract class PrefUtilBase {

    public abstract SharedPreferences getSp();

    public void addString(String key, String value) {
        getSp().edit().putString(key, value).commit();
    }

    public void addBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).commit();
    }

    public String getStringWithDefaultValueNull(String key) {
        return getSp().getString(key, null);
    }

    public String getStringWithDefaultValue(String key, String defaultValue) {
        return getSp().getString(key, defaultValue);
    }

    public boolean getBooleanWithDefaultValueFalse(String key) {
        return getSp().getBoolean(key, false);
    }

    public void remove(String key) {
        getSp().edit().remove(key).commit();
    }
}
