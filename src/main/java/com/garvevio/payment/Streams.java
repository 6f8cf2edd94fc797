/*
 * Stream helpers: they copy all or part of an InputStream to an OutputStream, skip bytes by
 * reading them, read a whole stream as UTF-8 text with backslash escapes expanded, and close
 * streams while ignoring close errors. Byte copies use 4096-byte buffers, while skipping reads
 * through one lazily created 2048-byte buffer shared by every caller. readString is the only
 * public method and closes its input on every path.
 */
package com.garvevio.payment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

final class Streams {
    private static final int SKIP_BUFFER_SIZE = 2048;
    /**
     * Created on the first skip and reused afterwards; it only receives bytes that are thrown
     * away, so its contents never matter.
     */
    private static byte[] skipBuffer;

    private static final int BUFFER_SIZE = 4096;
    private static final int EOF = -1;

    /**
     * Returns -1 instead of a wrapped int when more than Integer.MAX_VALUE bytes were copied; all
     * bytes are still written.
     */
    private static int copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        long count = 0;
        int n;
        byte[] buffer = new byte[BUFFER_SIZE];

        while (EOF != (n = inputStream.read(buffer))) {
            outputStream.write(buffer, 0, n);
            count += n;
        }
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * Reads instead of calling InputStream.skip, so it behaves the same on every stream type, and
     * returns fewer than count only when the stream ends first. Example: count 5000 reads at most
     * 2048, 2048 and then 904 bytes.
     */
    private static long skip(InputStream inputStream, long count) throws IOException {
        if (count < 0) {
            throw new IllegalArgumentException("Skip count must be non-negative, actual: " + count);
        }
        if (skipBuffer == null) {
            skipBuffer = new byte[SKIP_BUFFER_SIZE];
        }
        long bytesLeft = count;
        while (bytesLeft > 0) {
            long n = inputStream.read(skipBuffer, 0, (int) Math.min(bytesLeft, SKIP_BUFFER_SIZE));
            if (n < 0) { // EOF
                break;
            }
            bytesLeft -= n;
        }
        return count - bytesLeft; // Return the number of bytes skipped
    }

    /**
     * Skips start bytes, throwing EOFException if the stream is shorter, then copies at most end
     * bytes counted from there. A negative end copies to the end of the stream, and end 0 copies
     * nothing. Example: end 5000 reads up to 4096 bytes, then up to min(904, 4096), and stops once
     * readSize reaches 0.
     */
    private static long copyRange(InputStream in, OutputStream out, long start, long end) throws IOException {
        long count = 0;
        int n;
        byte[] buffer = new byte[BUFFER_SIZE];

        if (start > 0) {
            if (start < 0) {
                throw new IllegalArgumentException("Bytes to skip must not be negative: " + start);
            }
            long skipped = skip(in, start);
            if (skipped != start) {
                throw new EOFException("Bytes to skip: " + start + " actual: " + skipped);
            }
        }

        if (end == 0) {
            return 0L;
        }

        int readSize = BUFFER_SIZE;
        if (end > 0 && end < BUFFER_SIZE) {
            readSize = (int) end;
        }
        while (readSize > 0) {
            n = in.read(buffer, 0, readSize);
            if (EOF == n) {
                break;
            }
            out.write(buffer, 0, n);
            count += n;
            if (end > 0) {
                // Shrinks the next read so the total never passes end, even when a read returns
                // fewer bytes than asked.
                readSize = (int) Math.min(end - count, BUFFER_SIZE);
            }
        }
        return count;
    }

    /**
     * Same steps as the overload above, but reads into the caller's buffer. That buffer must hold
     * at least 4096 bytes, or end bytes when end is below 4096, or the read throws
     * IndexOutOfBoundsException.
     */
    private static long copyRange(InputStream in, OutputStream out, long start, long end, byte[] buffer) throws IOException {
        long count = 0;
        int n;

        if (start > 0) {
            if (start < 0) {
                throw new IllegalArgumentException("Bytes to skip must not be negative: " + start);
            }
            long skipped = skip(in, start);
            if (skipped != start) {
                throw new EOFException("Bytes to skip: " + start + " actual: " + skipped);
            }
        }

        if (end == 0) {
            return 0L;
        }

        int readSize = BUFFER_SIZE;
        if (end > 0 && end < BUFFER_SIZE) {
            readSize = (int) end;
        }
        while (readSize > 0) {
            n = in.read(buffer, 0, readSize);
            if (EOF == n) {
                break;
            }
            out.write(buffer, 0, n);
            count += n;
            if (end > 0) {
                readSize = (int) Math.min(end - count, BUFFER_SIZE);
            }
        }
        return count;
    }

    /**
     * Copies to the end of the stream, one read per buffer length, and returns the full long
     * count.
     */
    private static long copyWithBuffer(InputStream inputStream, OutputStream outputStream, byte[] buffer) throws IOException {
        long count = 0;
        int n;
        while (EOF != (n = inputStream.read(buffer))) {
            outputStream.write(buffer, 0, n);
            count += n;
        }

        return count;
    }

    public static String readString(InputStream input) {
        StringBuilder sb = new StringBuilder();
        int c;
        try {
            InputStreamReader charreader = new InputStreamReader(input, "UTF-8");
            while ((c = charreader.read()) != -1)
                sb.append((char) c);
            return unescapeUnicode(sb.toString());
        } catch (IOException ignored) {
        } finally {
            closeInputQuietly(input);
        }
        return null;
    }

    private static String unescapeUnicode(String str) {
        int i = 0;
        int len = str.length();
        char chr;
        StringBuffer buffer = new StringBuffer(len);
        while (i < len) {
            chr = str.charAt(i++);
            if (chr == '\\') {
                chr = str.charAt(i++);
                if (chr == 'u') {
                    int val = 0;
                    for (int k = 0; k < 4; k++) { // 4 hex digits
                        chr = str.charAt(i++);
                        switch (chr) {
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
                                // Each hex digit is shifted in four bits at a time: the digits 1,
                                // A, 2, F give 0x1, 0x1A, 0x1A2 and then 0x1A2F.
                                val = (val << 4) + chr - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                val = (val << 4) + 10 + chr - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                val = (val << 4) + 10 + chr - 'A';
                                break;
                            default:
                                throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
                        }
                    }
                    chr = (char) val;
                } else if (chr == 't') {
                    chr = '\t';
                } else if (chr == 'r') {
                    chr = '\r';
                } else if (chr == 'n') {
                    chr = '\n';
                } else if (chr == 'f') {
                    chr = '\f';
                }
            }
            buffer.append(chr);
        }
        return buffer.toString();
    }

    /**
     * Accepts null and swallows IOException, so cleanup never replaces an exception already in
     * flight.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void closeStreamQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Same loop as copy, but returns the long count without the Integer.MAX_VALUE check.
     */
    private static long copyAll(InputStream inputStream, OutputStream outputStream) throws IOException {
        long count = 0;
        int n;
        byte[] buffer = new byte[BUFFER_SIZE];
        while (EOF != (n = inputStream.read(buffer))) {
            outputStream.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Like skip, but all count bytes must be skipped; a stream that ends early raises EOFException
     * with the requested and actual counts.
     */
    private static void skipFully(InputStream in, long count) throws IOException {
        if (count < 0) {
            throw new IllegalArgumentException("Bytes to skip must not be negative: " + count);
        }
        long skipped = skip(in, count);
        if (skipped != count) {
            throw new EOFException("Bytes to skip: " + count + " actual: " + skipped);
        }
    }

    /**
     * Holds the whole stream in memory, so its size is limited by the available heap.
     */
    private static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }

    private static void closeInputQuietly(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
    }
}
