package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class AudioPlayerState {

    public final CoroutineScope scope;
    public final File cacheFile;
    public final Function1<String, Object> listener;
    public final CoroutineDispatcher dispatcher;
    public final Function1<JSONObject, Object> repository;
    public final CoroutineDispatcher session;
    public boolean closed = false;
    public PlaybackSession player;
    public long sequence;
    public boolean pendingPlay;
    public Long pendingSeek;
    public Job downloadJob;
    public String phase;
    public long received;
    public long total;
    public String errorCode;
    public String currentSource;

    public AudioPlayerState(CoroutineScope scope, File file, Function1<String, Object> mediaEventListener, Function1<JSONObject, Object> functionCall3) {
        CoroutineDispatcher source = Dispatchers.getIO();
        CoroutineContext context = EmptyCoroutineContext.INSTANCE;
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        this.scope = scope;
        this.cacheFile = file;
        this.listener = mediaEventListener;
        this.dispatcher = source;
        this.repository = functionCall3;
        this.session = defaultDispatcher;
        this.phase = "idle";
        this.errorCode = "";
        this.currentSource = "";
    }

    public final JSONObject handleAction(String action, String scheme, String token, Long offsetMs) throws JSONException {
        if (closed) {
            Logger2.checkFailed("Check failed.");
            return null;
        }
        switch (action) {
            case "play":
                if (!(!TextChecks.isBlank(scheme) && !TextChecks.isBlank(token) && !TextChecks.contains(token, "://", false))) {
                    Logger2.requireFailed("Failed requirement.");
                    return null;
                }
                String source = FormatHelper.concat(scheme, "\u0000", token);
                if (!ObjectUtils.areEqual(currentSource, source)) {
                    resetState();
                    currentSource = source;
                }
                pendingPlay = true;
                if (offsetMs != null) {
                    pendingSeek = offsetMs;
                }
                PlaybackSession current = player;
                if (current != null) {
                    Long offset = pendingSeek;
                    pendingSeek = null;
                    if (offset != null) {
                        current.playFrom(offset);
                    } else {
                        current.play();
                    }
                } else if (!ObjectUtils.areEqual(phase, "downloading")) {
                    long currentSeq = ++sequence;
                    phase = "downloading";
                    received = 0L;
                    total = 0L;
                    errorCode = "";
                    CachedFileDownload cachedFileDownload = new CachedFileDownload(this, source, currentSeq, scheme, token, null);
                    downloadJob = CoroutineLauncher.launch(scope, null, null, cachedFileDownload, 3);
                }
                break;
            case "toggle":
                PlaybackSession p = player;
                if (p != null) {
                    if (p.isPlaying()) {
                        p.pause();
                    } else {
                        p.play();
                    }
                }
                break;
            case "seek":
                PlaybackSession p3 = player;
                if (p3 != null) {
                    long pos = offsetMs != null ? offsetMs : 0;
                    long dur = p3.getDuration();
                    long clamped = MathUtils.clamp(pos, 0L, dur);
                    p3.seekTo(clamped);
                }
                break;
            case "state":
                break;
            case "stop":
                resetState();
                break;
            default:
                Logger2.checkFailed("Unknown audio action");
                return null;
        }
        // Build JSON response
        JSONObject json = new JSONObject()
                .put("phase", phase)
                .put("received", received)
                .put("total", total)
                .put("playing", player != null && player.isPlaying());
        PlaybackSession p2 = player;
        json.put("position", p2 != null ? p2.getPosition() : 0L);
        PlaybackSession p3 = player;
        json.put("duration", p3 != null ? p3.getDuration() : 0L);
        json.put("error_code", errorCode);
        return json;
    }

    public final void resetState() {
        sequence++;
        pendingPlay = false;
        pendingSeek = null;
        Job job = downloadJob;
        if (job != null) {
            job.cancel((java.util.concurrent.CancellationException) null);
        }
        downloadJob = null;
        PlaybackSession p = player;
        if (p != null) {
            p.close();
        }
        player = null;
        phase = "idle";
        received = 0L;
        total = 0L;
        errorCode = "";
        currentSource = "";
    }
}
