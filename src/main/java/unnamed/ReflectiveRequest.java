/*
 * A no-argument function object bound to receiver, whose invoke picks its action by kind. Kind 0
 * loads stored refresh credentials, 1 clears stored session keys, 2 finishes a recording session,
 * 3 and 4 reset a SessionController, and any other kind shuts down a ConnectionHolder. The
 * receiver is cast to the type for its kind without a check. Anything thrown, checked or not,
 * leaves invoke unchanged through rethrow.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReflectiveRequest extends ReceiverFunctionReference implements Function0 {
    public final int kind;

    public ReflectiveRequest(int arity, Object receiver, Class owner, String enclosingClassName, String name, int flags, int kind) {
        super(arity, receiver, owner, enclosingClassName, name, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        try {
        int i = this.kind;
        kotlin.Unit unit = Unit.INSTANCE;
        Object receiver = this.receiver;
        switch (i) {
            case 0: {
                TokenRefresher2 tokenRefresher = (TokenRefresher2) receiver;
                // getClass on the cast receiver throws NullPointerException when it is null,
                // before any storage is read.
                tokenRefresher.getClass();
                // The five keys are read in turn, and a blank value counts as missing. The first
                // missing key ends the lookup with null, so credentials are built only when
                // app_id, app_key, auid, access_token and refresh_token are all non-blank.
                String appId = SecureStorage.storage().decodeString("app_id");
                if (appId != null && StringUtils2.isBlank(appId)) {
                    appId = null;
                }
                if (appId != null) {
                    String appKey = SecureStorage.storage().decodeString("app_key");
                    if (appKey != null && StringUtils2.isBlank(appKey)) {
                        appKey = null;
                    }
                    if (appKey != null) {
                        String auid = SecureStorage.storage().decodeString("auid");
                        if (auid != null && StringUtils2.isBlank(auid)) {
                            auid = null;
                        }
                        if (auid != null) {
                            String accessToken = SecureStorage.storage().decodeString("access_token");
                            if (accessToken != null && StringUtils2.isBlank(accessToken)) {
                                accessToken = null;
                            }
                            if (accessToken != null) {
                                String refreshToken = SecureStorage.storage().decodeString("refresh_token");
                                if (refreshToken != null && StringUtils2.isBlank(refreshToken)) {
                                    refreshToken = null;
                                }
                                if (refreshToken != null) {
                                    // Credentials from this path always carry AccountScope.GLOBAL.
                                    return new RefreshCredentials(appId, appKey, auid, accessToken, refreshToken, AccountScope.GLOBAL);
                                }
                                return null;
                            }
                            return null;
                        }
                        return null;
                    }
                    return null;
                }
                return null;
            }
            case 1: {
                SecureStorage secureStorage = (SecureStorage) receiver;
                secureStorage.getClass();
                // Writes null for auid, both tokens and user_info, while app_id and app_key are
                // not touched.
                SecureStorage.put("auid", null);
                SecureStorage.put("access_token", null);
                SecureStorage.put("refresh_token", null);
                SecureStorage.put("user_info", null);
                return unit;
            }
            case 2: {
                RecordingManager recordingManager = (RecordingManager) receiver;
                // Returns whatever finishSession returns, not Unit.
                return recordingManager.finishSession();
            }
            // Kinds 3 and 4 perform the same reset.
            case 3: {
                SessionController sessionController = (SessionController) receiver;
                sessionController.reset();
                return unit;
            }
            case 4: {
                SessionController sessionController = (SessionController) receiver;
                sessionController.reset();
                return unit;
            }
            default: {
                ConnectionHolder connectionHolder = (ConnectionHolder) receiver;
                // The shutdown order is: cancel the scope, close the holder, then close the
                // manager's connection channel. A null scope stops the path before any step runs,
                // and a null manager stops it after the holder is already closed. In both cases
                // the missing value is reported by name through throwUninitialized.
                kotlinx.coroutines.CoroutineScope coroutineScope = connectionHolder.scope;
                if (coroutineScope != null) {
                    CoroutineScopes.cancel(coroutineScope);
                    connectionHolder.close();
                    ConnectionManager connectionManager = connectionHolder.connectionManager;
                    if (connectionManager != null) {
                        ((ConnectionChannel) connectionManager.connection).close();
                        return unit;
                    }
                    DirectoryChecker.throwUninitialized("connectionManager");
                    // throw null only marks this path as ending; if the helper returned, it would
                    // raise a NullPointerException.
                    throw null;
                }
                DirectoryChecker.throwUninitialized("coroutineScope");
                throw null;
            }
        }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
