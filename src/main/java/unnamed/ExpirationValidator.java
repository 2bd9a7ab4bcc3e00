/*
 * Function that decides whether a token counts as expiring. It takes the second dot-separated
 * segment, base64-decodes it and finds the exp value with expPattern. It then
 * compares that value to the current time in seconds.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function1;
import okio.ByteString;

public final class ExpirationValidator implements Function1<String, Boolean> {
    /** The exp claim of a JWT payload, in seconds. */
    public static final Pattern expPattern = Pattern.compile("\"exp\"\\s*:\\s*(\\d+)");

    @Override
    public final Boolean invoke(String str) {
        str.getClass();
        long nowSeconds = System.currentTimeMillis() / 1000;
        // A missing second segment, a failed decode or no pattern match leaves expiresAt null,
        // which yields true.
        String[] parts = str.split("\\.");
        String payloadPart = parts.length > 1 ? parts[1] : null;
        Long expiresAt = null;
        if (payloadPart != null) {
            ByteString decoded = ByteString.decodeBase64(payloadPart.replace('-', '+').replace('_', '/'));
            if (decoded != null) {
                String payload = decoded.string(StandardCharsets.UTF_8);
                Matcher matcher = expPattern.matcher(payload);
                if (matcher.find()) {
                    expiresAt = Long.parseLong(matcher.group(1));
                }
            }
        }
        // True when no expiry was found, or when it lies at most 604800 seconds (seven days)
        // ahead, past ones included; e.g. exp = now + 3600 gives true, while now + 700000 gives
        // false.
        return Boolean.valueOf(expiresAt == null || expiresAt.longValue() - nowSeconds <= 604800);
    }
}
