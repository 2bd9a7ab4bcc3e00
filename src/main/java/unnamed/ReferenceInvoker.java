/*
 * Dispatches one two-argument call to one of many bodies chosen by switchIndex, so a single class
 * can stand in for several function references. The index is fixed at construction. Cases that act
 * on an object read it from receiver, held by FunctionReferenceImpl, and cast it to the type that
 * case expects. Argument types also depend on the case, and a mismatch fails with
 * ClassCastException. Suspending cases pass the Continuation on and return what the called code
 * returns; the others return Unit.INSTANCE or a Boolean.
 */
package unnamed;
import kotlin.Unit;
import kotlin.jvm.internal.FunctionReferenceImpl;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import ai.brironex.data.remote.api.AuthApi;
import ai.brironex.ui.editor.NativeBridge;

import android.media.MediaMetadataRetriever;

import java.io.File;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.Dispatchers;

public final class ReferenceInvoker extends FunctionReferenceImpl implements Function2 {
    /**
     * Values 0 to 14 have their own cases in invoke; any other value logs a message and a
     * throwable.
     */
    public final int switchIndex;

    /**
     * All arguments except switchIndex go to FunctionReferenceImpl unchanged.
     */
    public ReferenceInvoker(int argCount, Object receiver, Class owner, String name, String descriptor, int flags, int switchIndex) {
        super(argCount, receiver, owner, name, descriptor, flags);
        this.switchIndex = switchIndex;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int switchingOn = switchIndex;
        switch (switchingOn) {
            case 0: {
                RefreshCredentials param = (RefreshCredentials) p1;
                Continuation continuation = (Continuation) p2;
                AccountScope scope = param.scope;
                AuthApi api;
                // Accounts in the CN scope use cnAuthApi; every other scope, including null, uses
                // authApi.
                if (scope == AccountScope.CN) {
                    api = (AuthApi) ApiClients.cnAuthApi.getValue();
                } else {
                    api = (AuthApi) ApiClients.authApi.getValue();
                }
                MultiActionFunction k = new MultiActionFunction(0);
                final AuthApiCall value = new AuthApiCall(api, k);
                return value.execute(param, continuation);
            }
            case 1: {
                String param = (String) p1;
                String param2 = (String) p2;
                // Holding SecureStorage.LOCK makes reading the account and saving its copy one
                // step with respect to other code that takes the same lock; when no account is
                // stored, nothing is written.
                synchronized (SecureStorage.LOCK) {
                    StoredAccount account = SecureStorage.getAccount();
                    if (account != null) {
                        AccountStore store = SecureStorage.getAccountStore();
                        // A missing or blank name keeps the stored one.
                        if (param2 != null) {
                            if (StringChecks.isBlank(param2)) {
                                param2 = null;
                            }
                            if (param2 == null) {
                                param2 = account.name;
                            }
                        } else {
                            param2 = account.name;
                        }
                        // The saved account is a copy of the stored one carrying param and the
                        // chosen name.
                        store.save(StoredAccount.copyDefault(account, param, param2, null, 121), false);
                    }
                }
                return Unit.INSTANCE;
            }
            // Cases 2 and 3 share one body and both forward to the receiver's request.
            case 2:
            case 3: {
                RefreshCredentials param = (RefreshCredentials) p1;
                Continuation continuation = (Continuation) p2;
                final TokenManager tokenManager = (TokenManager) super.receiver;
                return tokenManager.request(param, continuation);
            }
            case 4: {
                final String param3 = (String) p1;
                final String s2 = (String) p2;
                ((WebViewRegistry) super.receiver).register(param3, s2);
                return Unit.INSTANCE;
            }
            case 5: {
                final String param3 = (String) p1;
                final String s3 = (String) p2;
                final RecordingController recordingController = (RecordingController) super.receiver;
                final RecordingSession activeSession = recordingController.activeSession;
                boolean saved = false;
                String sessionId;
                if (activeSession != null) {
                    sessionId = activeSession.sessionId;
                } else {
                    sessionId = null;
                }
                // Notes are saved only when param3 equals the active session's id and the
                // recording state is RECORDING or PAUSED. With no active session the id is null,
                // which matches only a null param3. In every other case the result is false.
                if (Intrinsics.areEqual(sessionId, param3)
                        && ArrayUtils.toList(new RecordingState[]{RecordingState.RECORDING, RecordingState.PAUSED}).contains(recordingController.getStateTracker().getValue())) {
                    Object r;
                    try {
                        // A non-null updateNotes result counts as saved; an exception is captured
                        // as a ResultFailure instead of propagating.
                        r = recordingController.sessionStore.updateNotes(param3, s3) != null;
                    } catch (final Throwable exception) {
                        r = new ResultFailure(exception);
                    }
                    // A captured failure is logged with the session id and replaced by false.
                    final Throwable exceptionOf = ResultUtils.exceptionOrNull(r);
                    if (exceptionOf != null) {
                        Logger.INSTANCE.e(exceptionOf, "Failed to persist recording notes, sessionId=".concat(param3));
                        r = Boolean.FALSE;
                    }
                    saved = (Boolean) r;
                }
                return saved;
            }
            case 6: {
                final String param3 = (String) p1;
                final String s4 = (String) p2;
                ((NativeBridge) super.receiver).desktopViewerEnded(param3, s4);
                return Unit.INSTANCE;
            }
            // Cases 7 and 10 build identical resolvers; case 9 differs only in the resolver's last
            // constructor argument.
            case 7: {
                final String param4 = (String) p1;
                final Continuation continuation2 = (Continuation) p2;
                final NoteRepository noteRepository = (NoteRepository) super.receiver;
                final NoteFileResolver noteFileResolver = new NoteFileResolver(noteRepository, param4, null, 2);
                return RecordingPipeline.runInContext(Dispatchers.getIO(), noteFileResolver, continuation2);
            }
            case 8: {
                // p1 is the audio file and p2 the expected length in milliseconds, compared below
                // with the duration read from the file's metadata.
                final File param5 = (File) p1;
                final long longValue = ((Number)p2).longValue();
                boolean playable = true;
                if (AudioFileChecker.isReadableFile(param5)) {
                    Object created;
                    try {
                        // A failure to create the retriever is captured, so it only makes the file
                        // count as unplayable.
                        created = new MediaMetadataRetriever();
                    } catch (Throwable e) {
                        created = new ResultFailure(e);
                    }
                    MediaMetadataRetriever retriever = !(created instanceof ResultFailure) ? (MediaMetadataRetriever) created : null;
                    long durationMs = 0L;
                    if (retriever != null) {
                        try {
                            // An exception while reading the source or metadata, or a missing or
                            // non-numeric duration, leaves durationMs at 0.
                            retriever.setDataSource(param5.getAbsolutePath());
                            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            if (duration != null) {
                                Long parsed = StringParsing.toLongOrNull(duration);
                                if (parsed != null) {
                                    durationMs = parsed;
                                } else {
                                    durationMs = 0L;
                                }
                            } else {
                                durationMs = 0L;
                            }
                        } catch (Exception e) {
                            durationMs = 0L;
                        } finally {
                            try {
                                // release runs whether or not extraction succeeded, and its own
                                // failure is ignored so it cannot change the result.
                                retriever.release();
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                    // A zero duration rejects the file; for expected lengths of 500 ms or less,
                    // any positive duration is accepted.
                    if (durationMs > 0L) {
                        // Accept durations between 75% and 125% (plus one second) of the expected length.
                        if (longValue > 500L) {
                            // For example, an expected 10000 ms gives lower = 7500 and upper =
                            // 12500 + 1000 = 13500, so 13500 is accepted and 13600 rejected.
                            long lower = 75L * longValue / 100L;
                            long upper = longValue * 125L / 100L + 1000L;
                            if (lower > durationMs || durationMs > upper) {
                                playable = false;
                            }
                        }
                    } else {
                        playable = false;
                    }
                } else {
                    playable = false;
                }
                return playable;
            }
            case 9: {
                final String param4 = (String) p1;
                final Continuation continuation2 = (Continuation) p2;
                final NoteRepository noteRepository2 = (NoteRepository) super.receiver;
                final NoteFileResolver noteFileResolver2 = new NoteFileResolver(noteRepository2, param4, null, 1);
                return RecordingPipeline.runInContext(Dispatchers.getIO(), noteFileResolver2, continuation2);
            }
            case 10: {
                final String param4 = (String) p1;
                final Continuation continuation2 = (Continuation) p2;
                final NoteRepository noteRepository3 = (NoteRepository) super.receiver;
                final NoteFileResolver noteFileResolver3 = new NoteFileResolver(noteRepository3, param4, null, 2);
                return RecordingPipeline.runInContext(Dispatchers.getIO(), noteFileResolver3, continuation2);
            }
            case 11: {
                final ChatHubEndpoint param6 = (ChatHubEndpoint) p1;
                final Continuation continuation3 = (Continuation) p2;
                final TaskContinuation taskContinuation = new TaskContinuation(param6, null, 10);
                return RecordingPipeline.runInContext(Dispatchers.getIO(), taskContinuation, continuation3);
            }
            // Cases 12 and 14 run the same code, a ProbeCoroutine over the hello and the receiver
            // collected through AndroidUtils.collectSuspend; case 13 calls the receiver's select
            // directly.
            case 12: {
                final ClientHello param7 = (ClientHello) p1;
                final Continuation continuation4 = (Continuation) p2;
                final ProbeCoroutine function1 = new ProbeCoroutine(param7, (ISerialAppInfoProvider) super.receiver, null);
                return AndroidUtils.collectSuspend(function1, continuation4);
            }
            case 13: {
                final ClientHello param7 = (ClientHello) p1;
                final Continuation continuation4 = (Continuation) p2;
                return ((ISerialAppInfoProvider) super.receiver).select(param7, continuation4);
            }
            case 14: {
                final ClientHello param7 = (ClientHello) p1;
                final Continuation continuation4 = (Continuation) p2;
                final ProbeCoroutine function2 = new ProbeCoroutine(param7, (ISerialAppInfoProvider) super.receiver, null);
                return AndroidUtils.collectSuspend(function2, continuation4);
            }
            // Any index outside 0 to 14 takes p1 as a message and p2 as a throwable and passes
            // both to Logger5.log.
            default: {
                final String param = (String) p1;
                final Throwable t = (Throwable) p2;
                Logger5.log(param, t);
                return Unit.INSTANCE;
            }
        }
    }
}
