package com.garvevio.payment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Request body held in memory. The length passed to RequestPayload is the byte count, not the char
 * count.
 */
final class ByteArrayRequestBody extends RequestPayload {
    private byte[] bytes;
    private InputStream stream;

    /**
     * Content is encoded as UTF-8, so "é" adds 2 to the length.
     */
    private ByteArrayRequestBody(String content, String contentType) throws UnsupportedEncodingException {
        this(content.getBytes("UTF-8"), contentType);
    }

    private ByteArrayRequestBody(byte[] bytes, String contentType) {
        super(contentType, bytes.length, null);
        this.bytes = bytes;
        // All openStream calls share this one stream. Once it has been read to the end, later
        // reads return -1.
        this.stream = new ByteArrayInputStream(bytes);
    }

    /**
     * Writes the whole array on every call, whatever the stream's position. A null stream fails
     * with IllegalArgumentException.
     */
    public final void writeTo(OutputStream outputStream) {
        try {
            if (outputStream == null) {
                throw new IllegalArgumentException("Output stream may not be null");
            }
            outputStream.write(this.bytes);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final InputStream openStream() {
        return this.stream;
    }

    // Rethrows any throwable unchecked, so checked I/O errors pass through without a throws clause.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
