/*
 * Handles one JSON message from a highlight web page. The message is acted on only while
 * host.isActive(target) holds and this handler's dialog is still host.currentDialog. It then
 * dispatches on the action string to resize the content view, report readiness, open or remove an
 * item, start a thumbnail load in scope, or dismiss the dialog. The result is always Unit.
 */
package unnamed;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.sync.Mutex;

import kotlin.jvm.functions.Function1;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/** Handles a JSON `action` message (`ready`/`resize`/`thumbnail`/`open`/`remove`/`close`). */
public final class BridgeActionHandler implements Function1 {
    public final HighlightContext host;
    public final HighlightRequest target;
    public final Host dialog;
    public final CoroutineScope scope;
    public final float scale;
    public final Mutex thumbnailSource;

    public BridgeActionHandler(
            HighlightContext host,
            HighlightRequest target,
            Host dialog,
            CoroutineScope scope,
            float scale,
            Mutex thumbnailSource
    ) {
        this.host = host;
        this.target = target;
        this.dialog = dialog;
        this.scope = scope;
        this.scale = scale;
        this.thumbnailSource = thumbnailSource;
    }

    @Override
    public final Object invoke(Object object) {
        JSONObject payload = (JSONObject) object;
        payload.getClass();
        HighlightContext host = this.host;

        if (host.isActive(this.target)) {
            Host owner = this.dialog;

            // Messages from a dialog that has been replaced are dropped, so a stale page cannot
            // act on the current one.
            if (host.currentDialog != owner) {
                return Unit.INSTANCE;
            }

            // org.json returns an empty string for a missing action, which reaches the empty
            // default case.
            String action = payload.optString("action");
            if (action == null) {
                return Unit.INSTANCE;
            }

            switch (action) {
                case "resize" -> {
                    int newHeight = payload.optInt("height");

                    // optInt gives 0 when height is missing, so missing heights and anything below
                    // 300 leave the layout unchanged.
                    if (newHeight >= 300) {
                        View owner2 = host.contentView;

                        if (owner2 != null) {
                            ViewGroup.LayoutParams params = owner2.getLayoutParams();
                            float scale = this.scale;
                            int rawHeight = payload.optInt("height");
                            // The page's height is converted through scaleHeight with this
                            // handler's scale before being applied.
                            params.height = HighlightContext.scaleHeight(host, scale, rawHeight);
                            owner2.setLayoutParams(params);
                        }
                    }
                }
                case "ready" -> host.onReady();
                default -> {
                }
                case "open" -> {
                    String id = payload.optString("id");
                    id.getClass();
                    // Open and remove share handleItem and differ only in the final flag: false
                    // for open, true for remove. A missing id arrives as an empty string.
                    host.handleItem(this.target, id, false);
                }
                case "remove" -> {
                    String id = payload.optString("id");
                    id.getClass();
                    host.handleItem(this.target, id, true);
                }
                case "thumbnail" -> {
                    String id = payload.optString("id");
                    id.getClass();
                    // An empty id launches nothing; otherwise a ThumbnailTask runs in scope for
                    // this target, dialog and id.
                    if (id.length() > 0) {
                        ThumbnailTask content = new ThumbnailTask(this.thumbnailSource, host, this.target, owner, id, null);
                        CoroutineLauncher.launch(this.scope, null, null, content, 3);
                    }
                }
                // Dismisses the dialog captured when this handler was built, which the check above
                // has confirmed is still current.
                case "close" -> owner.dismiss();
            }
        }

        return Unit.INSTANCE;
    }
}
