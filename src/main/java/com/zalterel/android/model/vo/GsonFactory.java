/*
 * Supplies a single shared Gson instance whose Date fields are read and written through
 * DateTypeAdapter.
 */
package com.zalterel.android.model.vo;

import com.zalterel.android.model.DateTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class GsonFactory {

	private static Gson	gsonObject	= null;

	private GsonFactory()
	{
	}

	public static Gson getGsonObject()
	{
		// The instance is built on the first call and returned unchanged by every later one.
		if (gsonObject == null) {
			gsonObject = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();

		}
		return gsonObject;

	}

}
