/*
 * Checks a domestic platform configuration JSON against the fixed schema values, URLs, auth type,
 * capabilities and field formats, returning null on any mismatch or the DomesticPlatformConfig it
 * describes.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import org.json.JSONObject;

public final class DomesticPlatformConfigParser {
    /** Parses a stored or fetched config; an invalid one fails instead of giving null. */
    public final DomesticPlatformConfig parse(String text) {
        DomesticPlatformConfig config = parsePlatformConfig(text);
        if (config == null) {
            throw new IllegalArgumentException("Invalid platform configuration");
        }
        return config;
    }

    public static DomesticPlatformConfig parsePlatformConfig(String str) {
        try {
            byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
            // The limit counts UTF-8 bytes, not characters, so 30000 three-byte characters make
            // 90000 bytes and are rejected.
            if (bytes.length > 65536) {
                Logger2.fail("Platform configuration too large");
                return null;
            }
            JSONObject config = new JSONObject(str);
            // The schema name must match exactly and schema_version, read through readLong, must
            // equal 1; any mismatch ends at the final failure below.
            if (ObjectUtils.areEqual(config.opt("schema"), "brironex.mobile-platform") && ObjectUtils.readLong(config, "schema_version", 1L) == 1) {
                // Both URLs must be these exact strings; even a trailing slash fails the equality
                // check.
                if (ObjectUtils.areEqual(config.opt("config_url"), "https://api.platform.example/mobile/platform-config") && ObjectUtils.areEqual(config.opt("api_base_url"), "https://api.platform.example")) {
                    JSONObject auth = ObjectUtils.requireObject("auth", config);
                    if (ObjectUtils.areEqual(auth.opt("type"), "brironex-session-v1") && ObjectUtils.readLong(auth, "binding_protocol_version", 1L) == 1) {
                        // Each known capability name is looked up. Absent or false is skipped and
                        // true is kept, but any non-Boolean value fails the whole parse, e.g.
                        // "mobile_binding": "yes". Keys not in capabilityNames are ignored.
                        JSONObject capabilities = ObjectUtils.requireObject("capabilities", config);
                        Iterable iterable = DomesticPlatformConfig.CAPABILITY_NAMES;
                        ArrayList arrayList = new ArrayList();
                        Iterator it = iterable.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            Object next = it.next();
                            Object opt = capabilities.opt((String) next);
                            if (opt == null || (opt instanceof Boolean)) {
                                if (ObjectUtils.areEqual(opt, Boolean.TRUE)) {
                                    arrayList.add(next);
                                }
                            } else {
                                Logger2.fail("Invalid platform capability");
                                return null;
                            }
                        }
                        Set capabilitySet = CollectionUtils.toSet(arrayList);
                        // Parsing fails unless mobile_binding is among the enabled capabilities.
                        if (!capabilitySet.contains("mobile_binding")) {
                            Logger2.fail("Domestic mobile binding unavailable");
                            return null;
                        }
                        JSONObject relay = ObjectUtils.requireObject("relay", config);
                        String nodeId = ObjectUtils.requireString(relay, "node_id", 32);
                        // node_id must start with a lowercase letter or digit, followed by up to
                        // 31 more of those or hyphens, so "relay-01" passes and "-relay" or
                        // "Relay" fails.
                        Pattern pattern = Pattern.compile("[a-z0-9][a-z0-9-]{0,31}");
                        if (pattern.matcher(nodeId).matches()) {
                            // display_name is trimmed before the length check, so a value of only
                            // spaces is rejected.
                            String displayName = StringUtils2.trim(ObjectUtils.requireString(config, "display_name", 128)).toString();
                            if (displayName.length() > 0) {
                                // hub and relay are each checked by parseApiBaseUrl; revision and
                                // deployment_id go through readLong and parseId.
                                return new DomesticPlatformConfig(ObjectUtils.parseId(ObjectUtils.requireString(config, "deployment_id", 36)), ObjectUtils.readLong(config, "revision", 4294967295L), displayName, parseApiBaseUrl(ObjectUtils.requireObject("hub", config)), parseApiBaseUrl(relay), nodeId, capabilitySet);
                            }
                            Logger2.fail("Failed requirement.");
                            return null;
                        }
                        Logger2.fail("Failed requirement.");
                        return null;
                    }
                    Logger2.fail("Failed requirement.");
                    return null;
                }
                Logger2.fail("Failed requirement.");
                return null;
            }
            Logger2.fail("Failed requirement.");
            return null;
        } catch (Throwable thrown) {
            // Any Throwable, including a JSONException from malformed input, reaches the caller
            // unchanged rather than wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Accepts an api_base_url only when protocol_version equals 1 and the URL names an origin with
     * no path. The input is compared with the built URL string minus one trailing slash, and the
     * built path must be exactly "/". A value with a path such as /api therefore fails.
     */
    public static String parseApiBaseUrl(JSONObject jSONObject) {
        String normalizedUrl;
        if (ObjectUtils.readLong(jSONObject, "protocol_version", 1L) == 1) {
            String baseUrl = ObjectUtils.requireString(jSONObject, "api_base_url", 1024);
            normalizedUrl = ObjectUtils.prepareUrl(baseUrl);
            HttpUrl httpUrl = HttpUrl.get(normalizedUrl);
            if (baseUrl.equals(StringUtils2.removeSuffix(httpUrl.toString(), "/")) && httpUrl.encodedPath().equals("/")) {
                return baseUrl;
            }
            Logger2.fail("Failed requirement.");
            return null;
        }
        Logger2.fail("Failed requirement.");
        return null;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
