/*
 * The charset the app reads and writes text, headers and bodies in: UTF-8.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class TextCharsets {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    public static final Charset DEFAULT = UTF_8;
    public static final Charset DEFAULT_CHARSET = UTF_8;
    public static final Charset CHARSET = UTF_8;
    public static final Charset HEADER = UTF_8;
    public static final Charset REQUEST = UTF_8;
    public static final Charset BODY = UTF_8;

    private TextCharsets() {
    }
}
