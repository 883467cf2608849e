/*
 * Redirects each incoming cloud message broadcast to CloudMessageIntentService while holding a
 * wake lock, which the service releases through completeWakefulIntent.
 */
package com.zalterel.android.cloud;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Forwards received cloud messages to {@link CloudMessageIntentService}.
 */
public class CloudMessageBroadcastReceiver extends WakefulBroadcastReceiver
{
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// setComponent changes the received intent itself, so its action and extras reach the
		// service unchanged.
		startWakefulService(context, intent.setComponent(
							new ComponentName(context.getPackageName(),
							CloudMessageIntentService.class.getName())
				)
		);
		setResultCode(Activity.RESULT_OK);
	}
}
