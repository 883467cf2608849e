/*
 * Captures ArrayList<Institution> as a runtime type through Gson's TypeToken, so Gson can
 * deserialize a JSON array into that list.
 */
package com.zalterel.android.activity.core;

import com.zalterel.android.model.vo.user.Institution;

import java.util.ArrayList;

public final class InstitutionListType extends com.google.gson.reflect.TypeToken<ArrayList<Institution>> {
    final PreferencesStore store;

    public InstitutionListType(PreferencesStore store) {
        super();
        this.store = store;
    }
}
