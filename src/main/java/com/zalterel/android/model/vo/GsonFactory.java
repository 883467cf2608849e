package com.zalterel.android.model.vo;

import com.zalterel.android.model.DateTypeAdapter;
import com.google.a.ad;
import com.google.a.ai;
import com.google.a.ak;
import com.google.a.al;
import com.google.a.b.a.z;
import com.google.a.k;
import com.google.a.r;
import com.google.a.s;
import com.google.a.v;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Holds one lazily built Gson instance shared by every caller; the null check is unsynchronized,
 * so two threads arriving first may each build one.
 */
public class GsonFactory {

	private static k	gsonObject	= null;

	private GsonFactory()
	{
	}

	public static k getGsonObject()
	{
		if (gsonObject == null) {
			// fra gsonbuilder
			r gsonBuilder = new r();
			final DateTypeAdapter dateTand = new DateTypeAdapter();

			// registers the date adapter for Date.class on the builder
			com.google.a.b.a_2.a( true );
			// The adapter is stored as a per-type serializer only if it implements the serializer
			// interface.
			if ((Object) dateTand instanceof s) {
				gsonBuilder.d.put( Date.class, (s) (Object) dateTand );
			}
			if ((Object) dateTand instanceof ad || (Object) dateTand instanceof v) {
				com.google.a.c.a_2 dateToken = com.google.a.c.a_2.a( (Type) Date.class );
				gsonBuilder.e.add( ai.b( dateToken, dateTand ) );
			}
			// This factory is always added, so the adapter must implement ak or this cast throws
			// ClassCastException.
			gsonBuilder.e.add( z.a( com.google.a.c.a_2.a( (Type) Date.class ), (ak) dateTand ) );
			final List<al> factories = new ArrayList<al>();

			factories.addAll( gsonBuilder.e );
			// Factories added last win, so the list is reversed to let later registrations
			// override earlier ones before the hierarchy factories are appended.
			Collections.reverse( factories );
			factories.addAll( gsonBuilder.f );
			constructGsonObject( gsonBuilder, factories );

		}
		return gsonObject;

	}

	private static void constructGsonObject(r gsonBuilder, List<al> factories)
	{
		// fra gsonbuilder
		String datePattern = gsonBuilder.h;
		int dateStyle = gsonBuilder.i;
		int timeStyle = gsonBuilder.j;

		// A non-blank pattern takes priority; styles are consulted only when no pattern is set.
		if (datePattern != null && !"".equals(datePattern.trim()) ){
			com.google.a.a_2 DateFormat = new com.google.a.a_2(datePattern);
			factories.add(ai.a(com.google.a.c.a_2.a(Date.class),DateFormat));
			factories.add(ai.a(com.google.a.c.a_2.a(Timestamp.class),DateFormat));
			factories.add(ai.a(com.google.a.c.a_2.a(java.sql.Date.class),DateFormat));
		} else {
			// Both styles must differ from DEFAULT, otherwise no date format factories are added.
			if (dateStyle != java.text.DateFormat.DEFAULT && timeStyle != java.text.DateFormat.DEFAULT){
				com.google.a.a_2 DateFormat = new com.google.a.a_2(dateStyle,timeStyle);
				factories.add(ai.a(com.google.a.c.a_2.a(Date.class),DateFormat));
				factories.add(ai.a(com.google.a.c.a_2.a(Timestamp.class),DateFormat));
				factories.add(ai.a(com.google.a.c.a_2.a(java.sql.Date.class),DateFormat));
			}
		}
		gsonObject = new k( gsonBuilder.a, gsonBuilder.c, gsonBuilder.d, gsonBuilder.g, gsonBuilder.k, gsonBuilder.o, gsonBuilder.m, gsonBuilder.n
				, gsonBuilder.l, gsonBuilder.b, factories );
	}

}
