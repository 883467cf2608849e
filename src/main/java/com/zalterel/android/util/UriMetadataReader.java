package com.zalterel.android.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.zalterel.android.model.vo.file.UriMetadata;

import java.io.File;

public final class UriMetadataReader {

	/**
	 * Use this function to create additional metadata for a URI to a file or file-like {@code content} object
	 * @param uri a {@link File} URI (file://) or {@code content} URI (content://)
	 * @param resolver to retrieve the metadata from
	 * @return the UriMetadata containing the retrieved information, at best effort; values that could not be read are placeholders.
	 */
	public static UriMetadata fromUri(Uri uri, ContentResolver resolver) {
		// Default for the non-file, non-content branch, which cannot read a real time.
		long lastModified = System.currentTimeMillis();
		long sizeInBytes;
		String fileName;
		// For file URIs a missing file gives length 0 and lastModified 0, as java.io.File reports.
		if ("file".equals(uri.getScheme())) {
			File file = new File(uri.getPath());
			fileName = file.getName();
			sizeInBytes = file.length();
			lastModified = file.lastModified();
		} else if ("content".equals(uri.getScheme())) {
			final Cursor cursor = resolver.query(uri, null, null, null, null);
			String[] cursorProperties;
			// A cursor with no row has nothing to read, so it takes the same defaults as no cursor.
			if (cursor == null || !cursor.moveToFirst()) {
				if (cursor != null) {
					cursor.close();
				}
				// Defaults match the order below: title, display name, size, last modified.
				cursorProperties = new String[] {"UNKNOWN", "UNKNOWN", "-1", System.currentTimeMillis()+""};
			} else {
				try {
					int titleColumn = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);
					int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					int sizeColumn = cursor.getColumnIndex(OpenableColumns.SIZE);
					int lastModifiedColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
					// Only the first row is read. A null size or date is unknown, as a missing column.
					String size = sizeColumn != -1 ? cursor.getString(sizeColumn) : null;
					String modified = lastModifiedColumn != -1 ? cursor.getString(lastModifiedColumn) : null;
					cursorProperties = new String[] {
							titleColumn != -1 ? cursor.getString(titleColumn) : "UNKNOWN",
							nameColumn != -1 ? cursor.getString(nameColumn) : "UNKNOWN",
							size != null ? size : "-1",
							// DATE_MODIFIED is in seconds, the fallback in milliseconds.
							modified != null ? String.valueOf(Long.parseLong(modified) * 1000L) : System.currentTimeMillis()+""};
				} finally {
					cursor.close();
				}
			}
			// order: title, display name, size, last modified
			fileName = cursorProperties[1];
			// A non-numeric column value makes parseLong throw NumberFormatException.
			sizeInBytes = Long.parseLong(cursorProperties[2]);
			lastModified = Long.parseLong(cursorProperties[3]);
		} else {
			// Return best effort
			fileName = "UNKNOWN";
			// A size of -1 marks an unknown size.
			sizeInBytes = -1;
		}
		return new UriMetadata(fileName, sizeInBytes, lastModified);
	}
}
