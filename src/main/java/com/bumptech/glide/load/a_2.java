/*
 * Asks an ordered list of ImageHeaderParser objects, one at a time, for an orientation or image
 * type, and returns the first answer other than -1 or UNKNOWN. Every parser must read from the
 * same start: the stream methods mark once and reset after each parser, wrapping a stream without
 * mark support in MarkableInputStream, while the ByteBuffer method rewinds the position to zero.
 */
package com.bumptech.glide.load;

import pool.BufferPool;

import streams.MarkableInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/** Utility classes for interacting with {@link com.bumptech.glide.load.ImageHeaderParser}s. */
public final class a_2 {
    /**
     * Yields -1 for a null stream, an empty list, or when every parser reports -1.
     */
    public static int a(ArrayList list, InputStream is, BufferPool opts) throws IOException {
        if (is == null) {
            return -1;
        }
        if (!is.markSupported()) {
            is = new MarkableInputStream(is, opts);
        }
        // A parser that reads beyond this 5242880-byte limit may make reset fail with IOException.
        is.mark(5242880);
        int orientation = -1;
        int num = 0;
        int size = list.size();
        while (num < size) {
            try {
                ImageHeaderParser parser = (ImageHeaderParser) list.get(num);
                int tempOrientation = parser.getOrientation(is, opts);
                if (tempOrientation != -1) {
                    orientation = tempOrientation;
                    break;
                }
                num++;
            } finally {
                // Runs even if a parser throws, so the stream is back at its mark before the
                // exception leaves.
                is.reset();
            }
        }
        return orientation;
    }

    public static ImageHeaderParser.ImageType b(ArrayList list, InputStream is, BufferPool opts) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new MarkableInputStream(is, opts);
        }
        is.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            try {
                ImageHeaderParser parser = (ImageHeaderParser) list.get(i);
                ImageHeaderParser.ImageType type = parser.getType(is);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    // The finally block still resets the stream before this value is returned.
                    return type;
                }
            } finally {
                is.reset();
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * A null buffer gives UNKNOWN; once at least one parser has run, the buffer's position is 0 on
     * return.
     */
    public static ImageHeaderParser.ImageType c(ArrayList list, ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            try {
                ImageHeaderParser parser = (ImageHeaderParser) list.get(i);
                ImageHeaderParser.ImageType type = parser.getType(byteBuffer);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                // Rewind so the next parser reads from the start
                ((Buffer) byteBuffer).position(0);
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
