/*
 * Names the three app sections, each paired with a lowercase string value.
 */
package com.zalterel.android.fragment;

public enum Section {
    NEWS("news"),
    WORKLIST("worklist"),
    FEEDBACK("feedback");
    
    public String value;

    private Section(String value) {
        this.value = value;
    }
}
