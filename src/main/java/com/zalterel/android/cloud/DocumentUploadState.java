/*
 * Holds what the callbacks of one My documents upload share: the source Uri, upload address, file
 * metadata, notification id and cancelled flag. Only cancelled is mutable. It starts false and is
 * set by the upload listener when the service stops tracking the notification id. toString renders
 * the id, name, size and flag for log lines.
 */
package com.zalterel.android.cloud;

import android.net.Uri;

import com.zalterel.android.model.vo.file.UriMetadata;

final class DocumentUploadState {
    final UriMetadata metadata;
    final Uri uri;
    final int notificationId;
    boolean cancelled;
    final String uploadAddress;
    final UploadMyDocumentsIntentService service;

    public DocumentUploadState(UploadMyDocumentsIntentService service, int notificationId, Uri uri, String uploadAddress, UriMetadata metadata) {
        this.service = service;
        this.cancelled = false;
        this.notificationId = notificationId;
        this.uri = uri;
        this.metadata = metadata;
        this.uploadAddress = uploadAddress;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("NotificationId:").append(this.notificationId);
        builder.append(", File:").append(this.metadata.getFileName());
        builder.append(", FileSize: ").append(this.metadata.getFileSize());
        builder.append(", Cancelled?:").append(this.cancelled);
        return builder.toString();
    }
}
