/*
 * Stand-in for the platform binding client: the sign-in service that a platform binding code
 * (binding_code with a config_url) is redeemed at. Its endpoints appear nowhere in the code and
 * the service is not on this machine, so this plain stand-in refuses every call; the scanner's
 * bind and sign-in jobs then take their error paths.
 */
package unnamed;

import java.io.IOException;

public final class MobileApiClient {
    /** Binds this phone to the account of a platform binding code. */
    public AccountRecord bindDomesticMobile(BindQrPayload code, String deviceId, String model, String osVersion) throws IOException {
        throw new IOException("The platform binding service is not available");
    }

    /** Looks up the platform configuration that an account's sign-in code names. */
    public PlatformConfig lookup(String configUrl, String bindingCode) throws IOException {
        throw new IOException("The platform binding service is not available");
    }
}
