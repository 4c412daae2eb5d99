/*
 * Holds one snapshot of transfer progress: the bytes written so far, the total content length and
 * whether the transfer has finished.
 */
package org.welvelix.util;

/**
 * Description : 进度信息
 */
public class ProgressModel {
    /**
     * The fields are public and mutable, so holders can update one instance in place.
     */
    public long bytesWritten;
    public long contentLength;
    public boolean isComplete;

    public ProgressModel(long bytesWritten, long contentLength, boolean isComplete) {
        this.bytesWritten = bytesWritten;
        this.contentLength = contentLength;
        this.isComplete = isComplete;
    }

    @Override
    public String toString() {
        return "ProgressModel{" +
                "bytesWritten=" + bytesWritten +
                ", contentLength=" + contentLength +
                ", isComplete=" + isComplete +
                '}';
    }
}
