/*
 * Describes a byte window by offset and length and formats it as an HTTP Range header value;
 * adjust clips the length to the bytes left in a file of a given size.
 */
package com.mimelor.exbase.http.base;

/**
 *   断点下载
 */
public class FileRange {
    private long offset;

    private long length;

    public FileRange(long offset, long length) {
        this.offset = offset;
        this.length = length;
    }

    public void adjust(long totalLength) {
        // Example: offset 0 with length Long.MAX_VALUE on a 1000-byte file becomes length 1000.
        if (this.length > totalLength - offset) {
            this.length = totalLength - offset;
        }
    }

    public long getLength() {
        return length;
    }

    public long getBegin() {
        return this.offset;
    }

    public long getEnd() {
        // Inclusive last byte, so offset 10 with length 5 ends at 14.
        return this.offset + this.length - 1;
    }

    public String getRangeString() {
        String bytesRanges = "bytes=";
        if (this.getBegin() >= 0) {
            bytesRanges += this.getBegin() + "-";
        }else{
            bytesRanges += "0-";
        }
        // A negative end, as with offset 0 and length 0, leaves the range open: "bytes=0-".
        if (this.getEnd() >= 0) {
            bytesRanges += this.getEnd();
        }
        return bytesRanges;
    }
}
