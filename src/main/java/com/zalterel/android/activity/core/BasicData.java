/*
 * Plain holder of four optional values that PreferencesStore saves as JSON; every field starts
 * null.
 */
package com.zalterel.android.activity.core;

public class BasicData {
    public String text;
    public Boolean flag;
    public Integer count;
    public Long timestamp;

    public BasicData() {
        text = null;
        flag = null;
        count = null;
        timestamp = null;
    }
}
