package com.zalterel.android.model.vo.file;

/**
 * Immutable snapshot of a file's name, size and modification time, fixed at construction.
 */
public class UriMetadata {

    private final String fileName;
    private final long totalSpace;
    private final long lastModified;

    public UriMetadata(final String fileName, final long totalSpace, final long lastModified) {
        this.fileName = fileName;
        this.totalSpace = totalSpace;
        this.lastModified = lastModified;
    }

    public String getFileName() {
        return fileName;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getTotalSpace() {
        return totalSpace;
    }
}
