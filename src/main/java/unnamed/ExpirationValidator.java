/*
 * Function that decides whether a token counts as expiring. It takes the second dot-separated
 * segment, base64-decodes it and finds the exp value with TokenValidator.expPattern. It then
 * compares that value to the current time in seconds.
 */
package unnamed;

import kotlin.jvm.internal.AdaptedFunctionReference;
import okio.ByteString;
import kotlin.jvm.functions.Function1;
import java.util.regex.Matcher;

public final class ExpirationValidator extends AdaptedFunctionReference implements Function1 {
    public ExpirationValidator(int i, Object obj, Class cls, String str, String str2, int i2) {
        super(i, obj, cls, str, str2, i2);
    }

    @Override
    public final Object invoke(Object p0) {
        String str = (String) p0;
        str.getClass();
        TokenValidator tokenValidator = (TokenValidator) this.receiver;
        TokenValidator instance = TokenValidator.INSTANCE;
        long nowSeconds = System.currentTimeMillis() / 1000;
        tokenValidator.getClass();
        // A missing second segment, a failed decode or no pattern match leaves expiresAt null,
        // which yields true.
        String payloadPart = (String) CollectionUtils.elementAt(1, StringUtils2.split(str, new char[]{'.'}));
        Long expiresAt = null;
        if (payloadPart != null) {
            ByteString decoded = ContentHelper.decodeBase64(payloadPart);
            if (decoded != null) {
                String payload = decoded.utf8();
                TextPattern expPattern = TokenValidator.expPattern;
                Matcher matcher = expPattern.pattern.matcher(payload);
                PatternMatch match;
                if (!matcher.find(0)) {
                    match = null;
                } else {
                    match = new PatternMatch(matcher, payload);
                }
                if (match != null) {
                    String expValue = (String) CollectionUtils.elementAt(1, match.groupValues());
                    if (expValue != null) {
                        expiresAt = Long.parseLong(expValue);
                    }
                }
            }
        }
        // True when no expiry was found, or when it lies at most 604800 seconds (seven days)
        // ahead, past ones included; e.g. exp = now + 3600 gives true, while now + 700000 gives
        // false.
        return Boolean.valueOf(expiresAt == null || expiresAt.longValue() - nowSeconds <= 604800);
    }
}
