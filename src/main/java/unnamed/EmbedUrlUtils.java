/*
 * Normalizes http and https links of a web app and derives embed URLs, item ids, item API URLs and
 * in-app link decisions from them. Every method starts from parseUrl, which turns a string into an
 * HttpRequest or null. That HttpRequest holds a lowercase scheme and host, any non-default port,
 * the raw path, the non-empty raw query parameters and the raw fragment. toEmbedUrl and
 * resolveLink accept the same app paths and both drop every embed parameter, so their outputs map
 * back and forth. parseConnectionMessage stands apart and turns a JSON reply into Authorized
 * credentials or a Refused event.
 */
package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import org.json.JSONObject;

public final class EmbedUrlUtils {
    /**
     * Each entry is put in single quotes, and the results are joined with ", "
     * inside brackets to form the array literal in BRIDGE_SCRIPT, so this list alone decides which
     * message types the page forwards.
     */
    public static final List ALLOWED_MESSAGE_TYPES = ArrayUtils.asList(new String[]{"ready", "state", "open", "flushed", "auth-required", "file-actions", "pdf-source"});
    // Forwards same-origin embed messages of the allowed types to the native bridge.
    public static final String BRIDGE_SCRIPT = StringsKt.trimIndent("\n        (function () {\n          window.addEventListener('message', function (event) {\n            if (event.source !== window || event.origin !== location.origin || !event.data || event.data.channel !== 'coremio-embed') return;\n            if (" + CollectionUtils.joinToString(ALLOWED_MESSAGE_TYPES, ", ", "[", "]", (Function1<Object, CharSequence>) it -> "'" + it + "'", 24) + ".indexOf(event.data.type) >= 0 && window.coremioEmbed) window.coremioEmbed.postMessage(JSON.stringify(event.data));\n          });\n        })();\n    ");
    public static final EmbedUrlUtils INSTANCE = new EmbedUrlUtils();

    /**
     * Returns null for anything parseUrl rejects and for any path other than the root or a single
     * items, folders or drives segment. Example: path "/items/abc/" with query "embed=0&x=1" gives
     * path "/items/abc" and parameters ["x=1", "embed=1"]; scheme, host, port and fragment are
     * kept.
     */
    public static String toEmbedUrl(String webUrl) {
        HttpRequest parsed = parseUrl(webUrl);
        if (parsed != null) {
            String path = parsed.path;
            if (!ObjectUtils.equals(path, "/")) {
                // Exactly one non-empty segment after the prefix, with an optional trailing slash,
                // so "/items/a/b" and "/items/" both lead to null.
                Pattern pattern = Pattern.compile("^/(items|folders|drives)/[^/]+/?$");
                pattern.getClass();
                path.getClass();
                if (!pattern.matcher(path).matches()) {
                    return null;
                }
            }
            // The root maps to /shared-folders, and resolveLink maps it back; other paths lose one
            // trailing slash.
            String embedPath = ObjectUtils.equals(path, "/") ? "/shared-folders" : StringUtils2.removeSuffix(path, "/");
            ArrayList noEmbed = new ArrayList<>();
            for (Object param : (ArrayList) parsed.queryParams) {
                // Compares the text before the first '=', or the whole parameter when it has none,
                // so both "embed=0" and a bare "embed" are dropped.
                if (!StringUtils2.substringBefore((String) param, '=').equals("embed")) {
                    noEmbed.add(param);
                }
            }
            // embed=1 goes last, so the result holds exactly one embed parameter whatever the
            // input carried.
            return new HttpRequest(parsed.scheme, parsed.host, parsed.port, embedPath, CollectionUtils.plus(noEmbed, "embed=1"), parsed.fragment).toString();
        }
        return null;
    }

    /**
     * Case-sensitive prefix check on the normalized path: "/items/x" is true, while "/items" and
     * "/Items/x" are false, as is an unparsable URL.
     */
    public static boolean isItemUrl(String webUrl) {
        HttpRequest parsed = parseUrl(webUrl);
        if (parsed != null) {
            String path = parsed.path;
            if (path != null && StringUtils.startsWith(path, "/items/", false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares only origin and path; the incoming query is ignored and the embed flag is read from
     * currentUrl. A null absoluteUrl throws before any parsing.
     */
    public static boolean isSameEmbedView(String currentUrl, String absoluteUrl) {
        absoluteUrl.getClass();
        HttpRequest current = parseUrl(currentUrl);
        if (current == null) {
            return false;
        }
        HttpRequest incoming = parseUrl(absoluteUrl);
        if (incoming != null && current.origin().equals(incoming.origin()) && ObjectUtils.equals(current.path, incoming.path)) {
            // Only the first "embed" parameter counts.
            String embedParam = null;
            for (Object param : (ArrayList) current.queryParams) {
                if (StringUtils2.substringBefore((String) param, '=').equals("embed")) {
                    embedParam = (String) param;
                    break;
                }
            }
            // Takes everything after the first '=': "embed=1" gives "1" and true, while a bare
            // "embed" gives null and "embed=1=2" gives "1=2", both false.
            String value = embedParam != null && StringUtils2.containsChar(embedParam, '=') ? StringUtils2.substringAfter(embedParam, '=', embedParam) : null;
            return ObjectUtils.equals(value, "1");
        }
        return false;
    }

    /**
     * Returns the decoded text after "/items/" with one trailing slash removed, or null when the
     * URL is rejected, lies outside /items/ or has an empty id.
     */
    public static String getItemId(String url) {
        try {
            HttpRequest parsed = parseUrl(url);
            if (parsed != null) {
                String path = parsed.path;
                if (path != null && StringUtils.startsWith(path, "/items/", false)) {
                    String itemId = StringUtils2.removeSuffix(StringUtils2.substringAfter(path, "/items/"), "/");
                    if (itemId.length() > 0) {
                        // '+' is escaped first because URLDecoder turns it into a space, so
                        // "a+b%20c" decodes to "a+b c". Further segments stay in the id:
                        // "/items/a/b" gives "a/b".
                        return URLDecoder.decode(StringUtils.replace(itemId, "+", "%2B"), "UTF-8");
                    }
                }
            }
            return null;
        } catch (Throwable thrown) {
            // URLDecoder and URLEncoder declare a checked exception for the charset name; anything
            // caught, including a malformed escape, is rethrown unchanged without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    public static String buildItemApiUrl(String webUrl, String itemId) {
        try {
            // A null webUrl throws, but one that parseUrl rejects returns null; only the origin of
            // webUrl is used.
            webUrl.getClass();
            HttpRequest parsed = parseUrl(webUrl);
            if (parsed == null) {
                return null;
            }
            String origin = parsed.origin();
            String encode = URLEncoder.encode(itemId, "UTF-8");
            encode.getClass();
            // URLEncoder form-encodes, turning a space into '+' and a literal '+' into %2B, so the
            // later replacement touches only spaces: "a b+c" becomes "a%20b%2Bc".
            return FormatHelper.format(origin, "/api/v1/items/", StringUtils.replace(encode, "+", "%20"));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * host is the base URL that href is resolved against. Null comes back when resolving fails or
     * either URL is not an http(s) URL parseUrl accepts; mailto links come back resolved with the
     * last flag set.
     */
    public static ResolvedLink resolveLink(String href, String host) {
        URI resolved;
        try {
            resolved = new URI(host).resolve(new URI(href));
        } catch (Exception unused) {
            return null;
        }
        String scheme = resolved.getScheme();
        String lowerCase = scheme != null ? scheme.toLowerCase(Locale.ROOT) : null;
        if (ObjectUtils.equals(lowerCase, "mailto")) {
            return new ResolvedLink(Objects.requireNonNull(resolved.toString()), false, true);
        }
        HttpRequest targetParsed = parseUrl(resolved.toString());
        if (targetParsed == null) {
            return null;
        }
        HttpRequest hostParsed = parseUrl(host);
        if (hostParsed == null) {
            return null;
        }
        String path = targetParsed.path;
        if (targetParsed.origin().equals(hostParsed.origin())) {
            boolean inApp = ObjectUtils.equals(path, "/") || ObjectUtils.equals(path, "/shared-folders");
            if (!inApp) {
                Pattern pattern = Pattern.compile("^/(items|folders|drives)/[^/]+/?$");
                pattern.getClass();
                path.getClass();
                inApp = pattern.matcher(path).matches();
            }
            // Same-origin app pages come back with the second flag set and their embed parameters
            // removed; other links, including same-origin non-app paths, come back normalized with
            // both flags false.
            if (inApp) {
                // Undoes the root mapping of toEmbedUrl, so a link to /shared-folders?embed=1
                // becomes the plain root URL.
                String path2 = ObjectUtils.equals(path, "/shared-folders") ? "/" : path;
                ArrayList noEmbed = new ArrayList<>();
                for (Object param : (ArrayList) targetParsed.queryParams) {
                    if (!StringUtils2.substringBefore((String) param, '=').equals("embed")) {
                        noEmbed.add(param);
                    }
                }
                path2.getClass();
                return new ResolvedLink(new HttpRequest(targetParsed.scheme, targetParsed.host, targetParsed.port, path2, noEmbed, targetParsed.fragment).toString(), true, false);
            }
        }
        return new ResolvedLink(targetParsed.toString(), false, false);
    }

    public static String getOrigin(String url) {
        url.getClass();
        HttpRequest parsed = parseUrl(url);
        if (parsed != null) {
            return parsed.origin();
        }
        return null;
    }

    /**
     * Authorized only when code equals 200, data is a JSON object whose origin equals the given
     * origin, and userId and token are both strings. Otherwise the message is searched: CHANGED
     * wins over REAUTH when both appear, and a missing or non-string message gives LOAD.
     */
    public static Result2 parseConnectionMessage(String origin, JSONObject contract) {
        AuthEvent fromJSON;
        contract.getClass();
        origin.getClass();
        Object opt = contract.opt("data");
        JSONObject jSONObject = opt instanceof JSONObject ? (JSONObject) opt : null;
        if (ObjectUtils.equals(contract.opt("code"), 200) && jSONObject != null && ObjectUtils.equals(jSONObject.opt("origin"), origin)) {
            Object rawUserId = jSONObject.opt("userId");
            String userId = rawUserId instanceof String ? (String) rawUserId : null;
            Object rawToken = jSONObject.opt("token");
            String token = rawToken instanceof String ? (String) rawToken : null;
            if (userId != null && token != null) {
                return new Authorized(new UserCredentials(userId, token));
            }
        }
        Object rawMessage = contract.opt("message");
        if (!(rawMessage instanceof String)) {
            rawMessage = null;
        }
        String message = (String) rawMessage;
        if (message == null) {
            message = "";
        }
        if (StringUtils2.contains(message, "COREMIO_CONNECTION_CHANGED", false)) {
            fromJSON = AuthEvent.CHANGED;
        } else if (StringUtils2.contains(message, "COREMIO_REAUTH_REQUIRED", false)) {
            fromJSON = AuthEvent.REAUTH;
        } else {
            fromJSON = AuthEvent.LOAD;
        }
        return new Refused(fromJSON);
    }

    public static HttpRequest parseUrl(String url) {
        URI uri;
        try {
            if (url == null) {
                return null;
            }
            uri = new URI(url);
        } catch (URISyntaxException unused) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }
        String lowerCase = scheme.toLowerCase(Locale.ROOT);
        if ((ObjectUtils.equals(lowerCase, "http") || ObjectUtils.equals(lowerCase, "https")) && uri.getRawUserInfo() == null) {
            String host = uri.getHost();
            if (host == null || host.length() <= 0) {
                host = null;
            }
            if (host == null) {
                return null;
            }
            String host2 = host.toLowerCase(Locale.ROOT);
            host2.getClass();
            int port = uri.getPort();
            // The port is kept only when it is given and differs from the scheme default: http on
            // 8080 keeps 8080, while https on 443 stores null.
            Integer valueOf = port != -1 && port != (ObjectUtils.equals(lowerCase, "https") ? 443 : 80) ? Integer.valueOf(port) : null;
            String rawPath = uri.getRawPath();
            if (rawPath == null) {
                rawPath = "";
            }
            if (rawPath.length() == 0) {
                rawPath = "/";
            }
            String path = rawPath;
            String rawQuery = uri.getRawQuery();
            if (rawQuery == null) {
                rawQuery = "";
            }
            ArrayList params = new ArrayList<>();
            // Parameters stay percent-encoded and in order; the empty pieces from "a=1&&b" or a
            // trailing '&' are dropped, giving ["a=1", "b"].
            for (Object param : (Iterable) StringUtils2.split(rawQuery, new char[]{'&'})) {
                if (((String) param).length() > 0) {
                    params.add(param);
                }
            }
            return new HttpRequest(lowerCase, host2, valueOf, path, params, uri.getRawFragment());
        }
        return null;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
