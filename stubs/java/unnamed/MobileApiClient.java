/*
 * Stand-in for the platform binding client: the sign-in service that a platform binding code
 * (binding_code with a config_url) is redeemed at. Its endpoints appear nowhere in the code and
 * the service is not on this machine, so this plain stand-in answers from the request alone: a
 * binding code binds the phone to the account of that code (the code is its auid, the desktop that
 * showed it is desktop-<code>) on a domestic platform whose hub is the setting brironex.hub.url, and
 * a config URL names a platform of the same form, where an account sign-in code signs the phone in
 * to the member account of that code. It signs nothing that the app API would accept.
 */
package unnamed;

import java.io.IOException;
import java.net.URI;
import java.util.Base64;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public final class MobileApiClient {
    /** Binds this phone to the account of a platform binding code. */
    public AccountRecord bindDomesticMobile(BindQrPayload code, String deviceId, String model, String osVersion) throws IOException {
        try {
            String auid = code.getBindingCode();
            String hub = System.getProperty("brironex.hub.url", "https://hub.platform.example").replaceAll("/+$", "");
            JSONObject config = platformConfig("https://api.platform.example/mobile/platform-config", "cn-platform", hub);
            DomesticPlatformConfig platform = DomesticPlatformConfig.PARSER.parse(config.toString());
            long expires = System.currentTimeMillis() / 1000 + 30L * 24 * 3600;
            String claims = new JSONObject().put("auid", auid).put("exp", expires).put("device_id", deviceId).toString();
            String token = "eyJhbGciOiJub25lIn0." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".platform";
            String profile = new JSONObject().put("auid", auid).put("device_model", model).put("os_version", osVersion).toString();
            return new AccountRecord(auid, token, "refresh-" + auid, profile, false, AccountScope.CN, new DeviceRef(platform, "desktop-" + auid));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Signs this phone in to the platform of a pending sign-in with its binding code: the code's member account in a new session of an hour, with its id for the phone. */
    public ProfileEntry completeBinding(PendingSignIn entry) throws IOException {
        try {
            JSONObject request = new JSONObject(entry.getPayload());
            String code = request.getString("binding_code");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String expiresAt = format.format(new Date(System.currentTimeMillis() + 3_600_000L));
            Session2 session = new Session2("mobile-token-" + code, "mobile-refresh-" + code, 3600.0, UUID.randomUUID().toString(), expiresAt);
            String phone = UUID.nameUUIDFromBytes(request.getString("device_id").getBytes(StandardCharsets.UTF_8)).toString();
            return new ProfileEntry(entry.platform, "member-" + code, "Member " + code, session, phone, null);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Looks up the platform configuration that an account's sign-in code names. */
    public PlatformConfig lookup(String configUrl, String bindingCode) throws IOException {
        try {
            String origin = "https://" + URI.create(configUrl).getHost();
            return PlatformConfig.parse(platformConfig(configUrl, URI.create(configUrl).getHost(), origin).toString(), configUrl);
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    /** A platform config of the form the app stores (AccountStorage.workspaceToJson). */
    private static JSONObject platformConfig(String configUrl, String deploymentId, String hub) throws JSONException {
        return new JSONObject().put("schema", "brironex.mobile-platform").put("schema_version", 1)
                .put("deployment_id", deploymentId).put("revision", 1).put("display_name", deploymentId)
                .put("config_url", configUrl).put("api_base_url", "https://api.platform.example")
                .put("auth", new JSONObject().put("type", "brironex-session-v1").put("binding_protocol_version", 1))
                .put("hub", new JSONObject().put("api_base_url", hub).put("protocol_version", 1))
                .put("relay", new JSONObject().put("api_base_url", hub).put("protocol_version", 1).put("node_id", "relay-01"))
                .put("capabilities", new JSONObject().put("mobile_binding", true));
    }
}
