// Stand-in for Android's legacy android.net.http.AndroidHttpClient (gone from the platform since
// API 23): only its two static gzip helpers.
package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;

public final class AndroidHttpClient {
    private AndroidHttpClient() {
    }

    public static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
        request.addHeader("Accept-Encoding", "gzip");
    }

    public static InputStream getUngzippedContent(HttpEntity entity) {
        try {
            InputStream content = entity.getContent();
            Header encoding = entity.getContentEncoding();
            if (content != null && encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
                return new GZIPInputStream(content);
            }
            return content;
        } catch (IOException e) {
            // The platform method declares a checked IOException; this stub throws an unchecked
            // wrapper instead.
            throw new UncheckedIOException(e);
        }
    }
}
