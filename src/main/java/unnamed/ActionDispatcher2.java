/*
 * Packs one of many small deferred actions into a single Invokable. A case number picks the action
 * and two captured objects supply its inputs. invoke switches on the case number and casts the two
 * objects to the types that case expects. Most cases perform a side effect, such as removing
 * posted runnables, updating PDF load state, hiding the keyboard, starting the QR scanner or
 * writing a preference, and return Unit.INSTANCE. Others return a computed value such as a
 * socket connection, a match sequence or a Boolean. Any throwable from a case leaves invoke
 * unwrapped through rethrow, so checked exceptions such as IOException reach the caller
 * undeclared.
 */
package unnamed;

import kotlin.Unit;
import kotlin.text.Regex;
import kotlin.jvm.functions.Function0;
import ai.brironex.MainActivity;
import ai.brironex.data.sync.CaptureUploadTarget;
import ai.brironex.databinding.DialogFeedbackBinding;
import ai.brironex.ui.editor.NativeBridge;
import ai.brironex.ui.scan.ScanQRCodeActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;

import androidx.pdf.view.PdfView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

public final class ActionDispatcher2 implements Function0 {
    /**
     * Set at construction and never changed. Values 0 to 27 select a specific case, and any other
     * value falls through to the release-dialog default.
     */
    public final int caseId;
    /**
     * Filled from the first parameter of the general constructor, so callers pass the "second"
     * argument first.
     */
    public final Object secondArg;
    public final Object firstArg;

    /**
     * Fixes the case to 15, so invoke hands this source and activity to NativeBridge.createBridge.
     */
    public ActionDispatcher2(SuspendBlock source, MainActivity mainActivity) {
        this.caseId = 15;
        this.firstArg = source;
        this.secondArg = mainActivity;
    }

    @Override
    public final Object invoke() {
        // Catches everything, Errors included, only to rethrow it unwrapped.
        try {
            Object obj;
            switch (this.caseId) {
                case 0: {
                    EnterpriseHubService hubService = (EnterpriseHubService) this.secondArg;
                    SuspendBlock block = (SuspendBlock) this.firstArg;
                    // getClass() acts as a null check here: a null service throws
                    // NullPointerException before anything is launched.
                    hubService.getClass();
                    // Runs the block asynchronously in the service's own scope, and invoke returns
                    // without waiting for it.
                    CoroutineLauncher.launch(hubService.scope, null, null, new ContinuationTask(hubService, block, null, 21), 3);
                    return Unit.INSTANCE;
                }
                case 1: {
                    ChatHub chatHub = (ChatHub) this.secondArg;
                    ActionRunnable runnable = (ActionRunnable) this.firstArg;
                    chatHub.mainHandler.removeCallbacks(runnable);
                    return Unit.INSTANCE;
                }
                case 2: {
                    ChatHub chatHub = (ChatHub) this.secondArg;
                    NativeBridge l = (NativeBridge) this.firstArg;
                    ListenerRegistry listenerRegistry = chatHub.statusListeners;
                    listenerRegistry.getClass();
                    ((LinkedHashMap) listenerRegistry.listeners).remove(l);
                    listenerRegistry.setListening(l, false);
                    return Unit.INSTANCE;
                }
                case 3: {
                    DesktopPdfFragment fragment = (DesktopPdfFragment) this.secondArg;
                    ActionRunnable runnable = (ActionRunnable) this.firstArg;
                    fragment.mainHandler.removeCallbacks(runnable);
                    return Unit.INSTANCE;
                }
                case 4: {
                    DesktopPdfFragment fragment = (DesktopPdfFragment) this.secondArg;
                    LoadEvent state = (LoadEvent) this.firstArg;
                    DesktopSession session = fragment.session;
                    // With no session yet the event is dropped, and the case still returns
                    // Unit.INSTANCE.
                    if (session != null) {
                        LoadState loadState = state.loadState;
                        ViewerAdapter adapter = session.adapter;
                        int ordinal = loadState.ordinal();
                        // Ordinal 0 notifies the overlay, 1 and 2 reset to a loading state, and 3
                        // restores the last saved state. Any other ordinal is logged, and invoke
                        // then returns null instead of Unit.INSTANCE.
                        if (ordinal != 0) {
                            if (ordinal != 1 && ordinal != 2) {
                                if (ordinal != 3) {
                                    Logger2.logUnexpected();
                                    return null;
                                } else {
                                    session.restore(session.lastState);
                                }
                            } else {
                                session.loading = true;
                                session.interactiveReady = false;
                                adapter.setVisible(false);
                                // Loading hides the adapter and clears the interactive flag before
                                // the state is applied with an empty message.
                                session.applyState(loadState, "");
                            }
                        } else {
                            // Assumes the adapter's target is a DesktopPdfFragment. The overlay
                            // callback runs only when an overlay exists.
                            ViewerOverlay overlay = ((DesktopPdfFragment) adapter.target).overlay;
                            if (overlay != null) {
                                overlay.callback.onLoaded(overlay.document, overlay.page);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 5: {
                    RelayScope scope = (RelayScope) this.secondArg;
                    RelayChannel relay = (RelayChannel) this.firstArg;
                    InetAddress byName = InetAddress.getByAddress(new byte[]{(byte) 127, 0, 0, 1});
                    // Builds a connected socket pair through a one-shot loopback server socket.
                    Socket clientSocket = new Socket();
                    Socket socket = null;
                    try {
                        // Port 0 lets the system pick a free port, and backlog 1 on the loopback
                        // address admits a single local connection.
                        ServerSocket server = new ServerSocket(0, 1, byName);
                        try {
                            // Both accept and connect give up after 1000 ms, so a stuck handshake
                            // ends in an exception rather than a hang.
                            server.setSoTimeout(1000);
                            clientSocket.connect(server.getLocalSocketAddress(), 1000);
                            socket = server.accept();
                            // The accepted socket must be the peer of this client: its remote port
                            // must equal the client's local port and its address must be loopback.
                            // Any other local connection accepted instead fails the check.
                            if (!(socket.getPort() == clientSocket.getLocalPort() && ObjectUtils.areEqual(socket.getInetAddress(), byName))) {
                                throw new IllegalStateException("Check failed.");
                            }
                            relay.attachSocket(socket);
                        } catch (Throwable t2) {
                            // Closes the server, attaching any close failure to t2 as suppressed,
                            // before rethrowing t2.
                            kotlin.io.CloseableKt.closeFinally(server, t2);
                            throw t2;
                        }
                        // Only one connection is needed, so the server socket is closed once the
                        // pair exists.
                        server.close();
                        // The accepted end goes to the relay and the client end becomes the
                        // transport, so the two ends talk to each other.
                        obj = new ChannelConnection(new SocketTransport(clientSocket, scope), relay, 1);
                    } catch (Throwable t) {
                        // On any failure the relay and both sockets are closed. Close errors are
                        // ignored, so the original failure is what propagates.
                        relay.close();
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (Throwable ignored) {
                            }
                        }
                        try {
                            clientSocket.close();
                        } catch (Throwable th) {
                        }
                        throw t;
                    }
                    return obj;
                }
                case 6: {
                    MainActivity context = (MainActivity) this.secondArg;
                    DialogFeedbackBinding view = (DialogFeedbackBinding) this.firstArg;
                    Object systemService = context.getSystemService("input_method");
                    systemService.getClass();
                    ((InputMethodManager) systemService).hideSoftInputFromWindow(view.etDescription.getWindowToken(), 0);
                    view.etDescription.clearFocus();
                    return Unit.INSTANCE;
                }
                case 7: {
                    LoopbackCallbackServer server = (LoopbackCallbackServer) this.secondArg;
                    String code = (String) this.firstArg;
                    // A failure is reported only when the server is no longer running. The message
                    // is the config string followed by the code.
                    if (server.closed) {
                        server.onFailure.invoke(server.config + code);
                    }
                    return Unit.INSTANCE;
                }
                case 8: {
                    return MainActivity.showCaptureQueueNoticeFor((MainActivity) this.secondArg, (String) this.firstArg);
                }
                case 9: {
                    return MainActivity.onRecordVideoRequested((CaptureUploadTarget) this.secondArg, (MainActivity) this.firstArg);
                }
                case 10: {
                    return MainActivity.handleAboutDialogAction((MessageDialog) this.secondArg, (MainActivity) this.firstArg);
                }
                case 11: {
                    return ((HighlightContext) this.secondArg).render((HighlightRequest) this.firstArg);
                }
                case 15: {
                    return NativeBridge.createBridge((SuspendBlock) this.firstArg, (MainActivity) this.secondArg);
                }
                case 16: {
                    return NativeBridge.dispatchCallWithRequest((NativeBridge) this.secondArg, (CallbackInfo) this.firstArg);
                }
                // Kinds 17 (a failed reader view closes, then its fallback runs) and 18 (save the
                // reader's file as a new document, TaggedHelper.saveAs) are NoteEditorHost.openPresentation's.
                // Kind 19 (a denied camera permission answers the file chooser with nothing) is
                // FileChooserClient's.
                case 20: {
                    BooleanHolder holder = (BooleanHolder) this.secondArg;
                    CoroutineJob cont = (Completion) this.firstArg;
                    // The flag is set before the continuation completes, so code resumed by the
                    // completion sees it true.
                    holder.value = true;
                    cont.complete((Object) null);
                    return Unit.INSTANCE;
                }
                case 21: {
                    PdfView pdfView = (PdfView) this.secondArg;
                    Context ctx = (Context) this.firstArg;
                    Object staticSet = PdfView.Companion;
                    return SnackbarHelper.showSnackbar(pdfView, ctx.getString(2131755217), -1);
                }
                case 22: {
                    PopMenuAdapter adapter = (PopMenuAdapter) this.secondArg;
                    Function0 function0 = (Function0) this.firstArg;
                    // The adapter's own handler runs before the supplied function.
                    adapter.actionHandler.invoke();
                    function0.invoke();
                    return Unit.INSTANCE;
                }
                case 23: {
                    String str = (String) this.secondArg;
                    SharedPreferences preferences = (SharedPreferences) this.firstArg;
                    // A null key writes nothing. apply() stores the flag asynchronously.
                    if (str != null) {
                        preferences.edit().putBoolean(str, true).apply();
                    }
                    return Unit.INSTANCE;
                }
                case 24: {
                    Regex pattern2 = (Regex) this.secondArg;
                    CharSequence input = (CharSequence) this.firstArg;
                    pattern2.getClass();
                    input.getClass();
                    Matcher matcher = pattern2.toPattern().matcher(input);
                    matcher.getClass();
                    // Searches from index 0 and yields null when nothing matches. For example,
                    // pattern "a" on "xyz" gives null, while on "bab" it gives a sequence starting
                    // at the match at index 1.
                    if (!matcher.find(0)) {
                        return null;
                    }
                    return new MatcherSequence(matcher, input);
                }
                case 25: {
                    AccountVault vault = (AccountVault) this.secondArg;
                    Account account2 = (Account) this.firstArg;
                    AuthRequestContext authRequestContext;
                    // The authentication check, the credential load and the context creation all
                    // run while holding SecureStorage.lock.
                    synchronized (SecureStorage.lock) {
                        RemoteAccess.requireAuthenticated(vault, account2);
                        TokenManager tokenManager = TokenManager.INSTANCE;
                        RefreshCredentials loadCredentials = TokenManager.loadCredentials();
                        if (loadCredentials == null) {
                            // Missing credentials end the call with an "authentication_required"
                            // ServiceException instead of a null result.
                            throw new ServiceException("authentication_required", null, null, 6);
                        }
                        authRequestContext = new AuthRequestContext(loadCredentials);
                    }
                    return authRequestContext;
                }
                case 26: {
                    SocketTransport transport = (SocketTransport) this.secondArg;
                    byte[] bytes = (byte[]) this.firstArg;
                    OutputStream stream = transport.socket.getOutputStream();
                    // Writes all bytes without flushing. An IOException propagates unchanged
                    // through rethrow.
                    stream.write(bytes);
                    return Unit.INSTANCE;
                }
                case 27: {
                    CameraCapabilities capabilities = (CameraCapabilities) this.secondArg;
                    List streamUseCases = (List) this.firstArg;
                    CameraCharacteristicsReader reader = capabilities.characteristics;
                    CaptureOptionKey key = CaptureKeys.DEFAULT;
                    reader.getClass();
                    boolean z = false;
                    // Stream use cases are queried only on API 33 and above. Below that, or when
                    // the camera lists none, the result is FALSE.
                    if (Build.VERSION.SDK_INT >= 33) {
                        long[] useCases = (long[]) reader.get(CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES);
                        if (!(useCases == null || useCases.length == 0)) {
                            // Boxes the available use cases into a set for membership tests.
                            Set set = new HashSet();
                            for (long useCase : useCases) {
                                set.add(Long.valueOf(useCase));
                            }
                            Iterator it = streamUseCases.iterator();
                            // Returns TRUE once every requested variant's id is in the set, and
                            // stops at the first missing id, falling through to FALSE. An empty
                            // request list yields TRUE. Example: with available {1, 2}, requested
                            // ids [1, 2] give TRUE, while [1, 3] gives FALSE at 3.
                            do {
                                if (!it.hasNext()) {
                                    return Boolean.TRUE;
                                }
                            } while (set.contains(Long.valueOf(((ImageVariant) it.next()).info.id)));
                        }
                    }
                    return Boolean.valueOf(z);
                }
                default: {
                    // Reached for any case number outside 0 to 27.
                    UpdateDialogPresenter presenter = (UpdateDialogPresenter) this.secondArg;
                    ReleaseAvailable update = (ReleaseAvailable) this.firstArg;
                    presenter.showState(update);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * General constructor. The first argument becomes secondArg and the last becomes firstArg, the
     * reverse of what the field names suggest.
     */
    public ActionDispatcher2(Object obj, int n, Object obj2) {
        this.caseId = n;
        this.secondArg = obj;
        this.firstArg = obj2;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked because T is erased, so the original throwable is thrown as-is.
        // The declared RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
