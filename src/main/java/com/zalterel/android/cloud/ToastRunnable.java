/*
 * Shows a short toast through the service's application context; BaseUploadService.showToast posts
 * it to the main looper from the worker thread.
 */
package com.zalterel.android.cloud;

import android.widget.Toast;

final class ToastRunnable implements Runnable
{
	final BaseUploadService service;
	final String message;
	
	ToastRunnable(final BaseUploadService service, final String message) {
		this.service = service;
		this.message = message;
	}
	
	@Override
	public final void run() {
		Toast.makeText(this.service.getApplicationContext(), this.message, Toast.LENGTH_SHORT).show();
	}
}
