/*
 * Turns a string into a RequestInterceptor that holds a MIME type and an input stream. The
 * no-argument constructor selects mode 1, which fetches the string as a URL over HTTP. The other
 * constructor selects mode 0, which parses the string as a data URI and serves the decoded bytes
 * from memory. Mode 0 logs malformed input and returns null, while mode 1 throws
 * IllegalStateException on any failure.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DataUriFetcher {
    public final int mode;

    public DataUriFetcher(TlsPinning tlsPinning, ContentHelper adapter) {
        this.mode = 0;
    }

    public DataUriFetcher() {
        this.mode = 1;
    }

    public final RequestInterceptor fetch(String str) {
        switch (this.mode) {
            case 0:
                RequestInterceptor requestInterceptor = null;
                if (!str.startsWith("data:")) {
                    Logger2.v("Invalid data-uri: ".concat(str));
                } else {
                    // Drops the five-character "data:" prefix. The header runs up to the first
                    // comma, and the payload follows it.
                    String body = str.substring(5);
                    int commaIndex = body.indexOf(44);
                    DataUri dataUri;
                    // A data URI without a comma is invalid, so it is logged and null is returned.
                    if (commaIndex < 0) {
                        dataUri = null;
                    } else {
                        String mimeType = null;
                        boolean base64 = false;
                        // Example: "data:text/plain,abc" gives body "text/plain,abc" with the
                        // comma at index 10. The single part "text/plain" contains a slash, so
                        // mimeType is text/plain and base64 stays false.
                        if (commaIndex > 0) {
                            String[] parts = body.substring(0, commaIndex).split(";");
                            int length = parts.length;
                            if (length == 1) {
                                if ("base64".equals(parts[0])) {
                                    base64 = true;
                                } else if (parts[0].indexOf(47) > -1) {
                                    mimeType = parts[0];
                                }
                            } else if (length > 1) {
                                mimeType = parts[0].indexOf(47) > -1 ? parts[0] : null;
                                base64 = "base64".equals(parts[length - 1]);
                            }
                        }
                        String data = null;
                        if (commaIndex < body.length()) {
                            // Newlines are removed from the payload. An empty payload, as in
                            // "data:,", becomes null and later leads to a logged failure rather
                            // than empty bytes.
                            data = body.substring(commaIndex + 1, body.length()).replaceAll("\n", "");
                            if (data.length() == 0) {
                                data = null;
                            }
                        }
                        dataUri = new DataUri(mimeType, data, base64);
                    }
                    if (dataUri == null) {
                        Logger2.v("Invalid data-uri: ".concat(str));
                    } else {
                        byte[] bytes;
                        try {
                            String data = dataUri.data;
                            if (!TextUtils.isEmpty(data)) {
                                if (dataUri.base64) {
                                    bytes = Base64.decode(data.getBytes("UTF-8"), 0);
                                } else {
                                    bytes = data.getBytes("UTF-8");
                                }
                            } else {
                                bytes = null;
                            }
                        } catch (Throwable e) {
                            throw new IllegalStateException("Cannot decode data-uri: ".concat(str), e);
                        }
                        if (bytes == null) {
                            Logger2.v("Decoding data-uri failed: ".concat(str));
                        } else {
                            requestInterceptor = new RequestInterceptor(dataUri.mimeType, 9, new ByteArrayInputStream(bytes));
                        }
                    }
                }
                return requestInterceptor;
            default:
                try {
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
                    httpURLConnection.connect();
                    int responseCode = httpURLConnection.getResponseCode();
                    // Only 2xx responses are accepted. Any other code becomes an IOException,
                    // which the catch below wraps like every other network failure.
                    if (responseCode >= 200 && responseCode < 300) {
                        String headerField = httpURLConnection.getHeaderField("Content-Type");
                        if (headerField != null) {
                            // Anything from the first semicolon on is cut off, so "text/html;
                            // charset=utf-8" becomes "text/html". A missing header leaves the type
                            // null.
                            int indexOf = headerField.indexOf(59);
                            if (indexOf > -1) {
                                headerField = headerField.substring(0, indexOf);
                            }
                        }
                        return new RequestInterceptor(headerField, 9, new BufferedInputStream(httpURLConnection.getInputStream()));
                    }
                    httpURLConnection.disconnect();
                    throw new IOException("Bad response code: " + responseCode + ", url: " + str);
                } catch (IOException e) {
                    throw new IllegalStateException(FormatHelper.join("Exception obtaining network resource: ", str), e);
                }
        }
    }
}
