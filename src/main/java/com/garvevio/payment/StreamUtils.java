/*
 * Reads an input stream into a string, copies, skips and buffers byte streams, and serves as the
 * PaymentCallback that shows fetched HTML in the payment web view. readToString decodes UTF-8,
 * turns Java-style escapes back into characters with unescapeJava, and closes the stream whatever
 * happens. The copy helpers move data in chunks of up to DEFAULT_BUFFER_SIZE bytes and return byte
 * counts; the range copies first skip an offset with skipStream and throw EOFException if the
 * stream ends before it. As a callback, success writes the page into the owner fragment and
 * failure only calls setShowView(true) on it.
 */
package com.garvevio.payment;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

// Stream helpers; as a callback it loads the received page into the payment web view
class StreamUtils implements PaymentCallback {

    private static final int EOF = -1;

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Shared scratch space for skipStream, created on first use; its contents are never read, so
     * only its size matters.
     */
    private static byte[] SKIP_BUFFER;

    // Buffer size for skipping.
    private static final int SKIP_BUFFER_SIZE = 2048;

    private PaymentFragment owner;

    private static int copyStream(InputStream input, OutputStream output) throws IOException {
        long count = 0;
        int n;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        while (true) {
            n = input.read(buffer);
            if (EOF == n)
                break;
            output.write(buffer, 0, n);
            count += n;
        }

        // Counts above Integer.MAX_VALUE return -1 even though every byte was copied.
        if (count > Integer.MAX_VALUE) return -1;

        return (int) count;
    }

    /**
     * Skips by reading rather than calling InputStream.skip, stops early at end of stream, and
     * returns how many bytes were actually skipped. Example with full reads: toSkip 5000 reads
     * 2048, 2048 and 904; on a 3000-byte stream it returns 3000.
     */
    private static long skipStream(InputStream input, long toSkip) throws IOException {
        if (toSkip < 0) {
            throw new IllegalArgumentException(
                    "Skip count must be non-negative, actual: " + toSkip);
        }
        if (SKIP_BUFFER == null) {
            SKIP_BUFFER = new byte[SKIP_BUFFER_SIZE];
        }
        long remain = toSkip;
        while (remain > 0) {
            // Math.min keeps the request within SKIP_BUFFER_SIZE, so the int cast cannot overflow.
            long n = input.read(SKIP_BUFFER, 0, (int) Math.min(remain, SKIP_BUFFER_SIZE));
            if (n < 0) { // EOF
                break;
            }
            remain -= n;
        }
        return toSkip - remain;
    }

    /**
     * Skips exactly inputOffset bytes, then copies length bytes, or copies to end of stream when
     * length is negative; length 0 returns 0 after the skip. Skipped bytes are not counted.
     * Example with length 10000: the reads ask for 4096, 4096 and then 10000 - 8192 = 1808, after
     * which bufferLength is 0 and the method returns 10000.
     */
    private static long copyRange(InputStream input, OutputStream output, long inputOffset, long length) throws IOException {
        long count = 0;
        byte buffer[] = new byte[DEFAULT_BUFFER_SIZE];

        if (inputOffset > 0) {
            if (inputOffset < 0) {
                 throw new IllegalArgumentException(
                        "Bytes to skip must not be negative: " + inputOffset);
            }
            long toSkip = inputOffset;
            long skipped = skipStream(input, toSkip);
            if (skipped != toSkip) {
                throw new EOFException("Bytes to skip: " + toSkip + " actual: " + skipped);
            }
        }

        if (length == 0) return 0;

        int bufferLength = buffer.length;
        // A short positive length caps even the first read, so no byte past the range is consumed;
        // length 100 asks for exactly 100.
        if (length > 0 && length < DEFAULT_BUFFER_SIZE)
            bufferLength = (int) length;

        for (int n; bufferLength > 0 && EOF != (n = input.read(buffer, 0, bufferLength)); ) {
            output.write(buffer, 0, n);
            count += n;

            // A read may return fewer bytes than asked for, so the next request is recomputed from
            // what is still missing.
            if (length > 0)
                bufferLength = (int) Math.min(length - count, buffer.length);
        }

        return count;
    }

    /**
     * Works like copyRange but reads into the caller's buffer, which must hold at least
     * DEFAULT_BUFFER_SIZE (4096) bytes, because reads ask for up to that many whatever the
     * buffer's length.
     */
    private static long copyRangeWithBuffer(InputStream input, OutputStream output, long inputOffset, long length, byte[] buffer) throws IOException {
        long count = 0;

        if (inputOffset > 0) {
            if (inputOffset < 0) {
                throw new IllegalArgumentException(
                        "Bytes to skip must not be negative: " + inputOffset);
            }
            long toSkip = inputOffset;
            long skipped = skipStream(input, toSkip);
            if (skipped != toSkip) {
                throw new EOFException("Bytes to skip: " + toSkip + " actual: " + skipped);
            }
        }

        if (length == 0) return 0;

        int bufferLength = DEFAULT_BUFFER_SIZE;
        // a positive length shorter than the default size limits the first read
        if (length > 0 && length < DEFAULT_BUFFER_SIZE)
            bufferLength = (int) length;

        for (int n; bufferLength > 0 && EOF != (n = input.read(buffer, 0, bufferLength)); ) {
            output.write(buffer, 0, n);
            count += n;

            if (length > 0)
                bufferLength = (int) Math.min(length - count, DEFAULT_BUFFER_SIZE);
        }

        return count;
    }

    /**
     * Copies to end of stream through the caller's buffer, whose full length sets the size of each
     * read.
     */
    private static long copyWithBuffer(InputStream input, OutputStream output, byte[] buffer)
            throws IOException {
        long count = 0;
        int n;
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Returns null on an IOException, and the stream is closed in every case. A malformed escape
     * throws IllegalArgumentException or StringIndexOutOfBoundsException, which are not caught
     * here.
     */
    public static String readToString(InputStream stream) {
        StringBuilder builder = new StringBuilder();
        try {
            // Decoding through the reader keeps multi-byte UTF-8 sequences whole before any
            // escapes are processed.
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            int ch;
            while ((ch = reader.read()) != -1) {
                builder.append((char)ch);
            }
            return unescapeJava(builder.toString());
        }
        catch (IOException ignore) {
            return null;
        }
        finally {
            closeInputQuietly(stream);
        }
    }

    /**
     * Turns backslash escapes into characters: t, r, n and f become their control characters,
     * uXXXX becomes one UTF-16 code unit, and any other escaped character stands for itself, so \\
     * gives \ and \" gives ".
     */
    private static String unescapeJava(String str) {
        int sz = str.length();
        StringBuffer out = new StringBuffer(sz);
        int i = 0;
        while (i < sz) {
            char ch = str.charAt(i++);
            if (ch == '\\') {
                ch = str.charAt(i++);
                if (ch == 'u') {
                    // the next four characters are the hex digits of the code unit
                    int value = 0;
                    for (int digit = 0; digit < 4; digit++) {
                        ch = str.charAt(i++);
                        switch (ch) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + ch - '0';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + ch - 'A';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + ch - 'a';
                                break;
                            default:
                                throw new IllegalArgumentException(
                                        "Malformed   \\uxxxx   encoding.");
                        }
                    }
                    out.append((char) value);
                }
                else {
                    if (ch == 't')
                        ch = '\t';
                    else if (ch == 'r')
                        ch = '\r';
                    else if (ch == 'n')
                        ch = '\n';
                    else if (ch == 'f')
                        ch = '\f';
                    out.append(ch);
                }
                continue;
            }
            out.append(ch);
        }
        return out.toString();
    }

    StreamUtils() {
    }

    StreamUtils(PaymentFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onError(HttpResponse response) {
        // A failed load only changes the fragment's view; no listener is notified.
        owner.setShowView(true);
    }

    /**
     * The result is the page HTML. It is kept in owner.url and loaded as base64, so a percent sign
     * or hash in the page is not read as URL encoding.
     */
    @Override
    public final void onSuccess(Object obj) {
        owner.url = (String) obj;
        owner.mWebView.loadData(Base64.encodeToString(owner.url.getBytes(StandardCharsets.UTF_8),
                Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
    }

    /**
     * Accepts null and ignores any IOException from close.
     */
    private static void closeQuietly(Closeable in) {
        if (in != null)
            try {
                in.close();
            } catch (IOException ignore) {
            }
    }

    private static void closeOutputQuietly(OutputStream out) {
        if (out != null)
            try {
                out.close();
            } catch (IOException ignore) {
            }
    }

    /**
     * Copies to end of stream with its own 4096-byte buffer and returns the total as a long.
     */
    private static long copyFast(InputStream input, OutputStream output) throws IOException {
        byte buffer[] = new byte[DEFAULT_BUFFER_SIZE];
        long count = 0;

        for (int n; EOF != (n = input.read(buffer)); ) {
            output.write(buffer, 0, n);

            count += n;
        }

        return count;
    }

    /**
     * Unlike skipStream, a short skip is an error here: ending early throws EOFException naming
     * both counts.
     */
    private static void skipFully(InputStream input, long toSkip) throws IOException {
        if (toSkip < 0) {
            throw new IllegalArgumentException("Bytes to skip must not be negative: " + toSkip);
        }
        long skipped = skipStream(input, toSkip);
        if (skipped != toSkip) {
            throw new EOFException("Bytes to skip: " + toSkip + " actual: " + skipped);
        }
    }

    /**
     * Holds the whole remaining stream in memory; the input is not closed here.
     */
    private static byte[] readToBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copyWithBuffer(input, output, new byte[DEFAULT_BUFFER_SIZE]);

        return output.toByteArray();
    }

    private static void closeInputQuietly(InputStream in) {
        if (in != null)
            try {
                in.close();
            } catch (IOException ignore) {
            }
    }
}
