package com.priterex.android.essentialkit.common;

/**
 * Wraps a byte array handed between the host and the library; the array may be null.
 */
public class ByteBuffer {
    private final byte[] bytes;

    public ByteBuffer(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
