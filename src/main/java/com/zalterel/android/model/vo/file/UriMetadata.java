/*
 * Immutable holder for a file's name, size and last-modified value, all set once in the
 * constructor and exposed only through getters.
 */
package com.zalterel.android.model.vo.file;

public class UriMetadata {

    private final String fileName;
    private final long fileSize;
    private final long lastModified;

    /**
     * No checks are made, so null names and negative sizes are stored as given.
     */
    public UriMetadata(final String fileName, final long fileSize, final long lastModified) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.lastModified = lastModified;
    }

    public String getFileName() {
        return fileName;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getFileSize() {
        return fileSize;
    }
}
