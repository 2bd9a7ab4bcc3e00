/*
 * Packs several small callbacks into one class: type picks the behavior, and first and second hold
 * the objects that behavior casts on each call. The type given at construction must match the
 * interface the instance is called through, or those casts fail.
 */
package unnamed;
import androidx.camera.core.processing.OpenGlRenderer;
import androidx.camera.core.processing.util.GLUtils;
import com.google.common.util.concurrent.ListenableFuture;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;
import androidx.camera.core.impl.utils.futures.Futures;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class MultiPurposeTask implements Transformer2, dy2, ReleaseCallback, fz0 {
    public final int type;
    public final Object first;
    public final Object second;

    public MultiPurposeTask(Object obj, int i, Object obj2) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public Object resolveCompleter(WorkTask completer) {
        int i = this.type;
        Executor directExecutor = CameraXExecutors.directExecutor();
        Object obj = this.second;
        Object obj2 = this.first;
        switch (i) {
            // A shared AtomicBoolean links a cancel listener on the completer with the work run on
            // the executor. The returned string only labels the future.
            case 3:
                Executor executor = (Executor) obj2;
                PendingActionTask pendingActionTask = (PendingActionTask) obj;
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                completer.addCancelListener(new a71(atomicBoolean, 0), directExecutor);
                executor.execute(new v(atomicBoolean, completer, pendingActionTask, 13));
                return "setForegroundAsync";
            case 6:
                // The completer is handed out through the AtomicReference so that other code can
                // finish it. The request's hash keeps the labels of different requests apart.
                SurfaceRequest surfaceRequest = (SurfaceRequest) obj2;
                ((AtomicReference) obj).set(completer);
                return "SurfaceRequest-surface-recreation(" + surfaceRequest.hashCode() + ")";
            case 8:
                v03 textureView = (v03) obj2;
                Surface surface = (Surface) obj;
                QrCodeHelper.logDebug("TextureViewImpl", "Surface set on Preview.");
                textureView.h.a(surface, ContentLoader.executor(), new yx2(completer, 2));
                return "provideSurface[request=" + textureView.h + " surface=" + surface + "]";
            default:
                Executor executor2 = (Executor) obj2;
                Function0 action = (Function0) obj;
                AtomicBoolean atomicBoolean2 = new AtomicBoolean(false);
                completer.addCancelListener(new a71(atomicBoolean2, 1), directExecutor);
                executor2.execute(new v(atomicBoolean2, completer, action, 22));
                return Unit.INSTANCE;
        }
    }

    @Override
    public void onFrame(fe frame) {
        CamMemberListScreen camMemberListScreen = (CamMemberListScreen) this.first;
        GLUtils.InputFormat format;
        // YUV is chosen only when both the request check and the frame flag hold.
        if (((SurfaceRequest) this.second).getDynamicRange().is10BitHdr() && frame.d) {
            format = GLUtils.InputFormat.YUV;
        } else {
            format = GLUtils.InputFormat.DEFAULT;
        }
        OpenGlRenderer renderer = camMemberListScreen.renderer;
        GLUtils.checkInitializedOrThrow(renderer.a, true);
        GLUtils.checkGlThreadOrThrow(renderer.c);
        // The renderer is reconfigured only when the format changes, so repeated frames of the
        // same kind skip that work.
        if (renderer.l != format) {
            renderer.l = format;
            renderer.k(renderer.m);
        }
    }

    @Override
    public ListenableFuture apply(Object obj) {
        int i = this.type;
        Object obj2 = this.second;
        Object obj3 = this.first;
        switch (i) {
            case 0:
                Session session = (Session) obj3;
                DeferrableSurface surface = (vz0) obj2;
                Void ignored = (Void) obj;
                session.prepare();
                surface.a();
                return session.future();
            default:
                SurfaceSession surfaceSession = (SurfaceSession) obj3;
                ArrayList arrayList = (ArrayList) obj2;
                List list = (List) obj;
                QrCodeHelper.logDebug("SyncCaptureSessionBase", "[" + surfaceSession + "] getSurface done with results: " + list);
                // A null entry means its surface closed. For the results [s0, null], the failure
                // names arrayList.get(1), the entry at the same index. Any other non-empty list
                // becomes a completed future.
                if (list.isEmpty()) {
                    return Futures.immediateFailedFuture(new IllegalArgumentException("Unable to open capture session without surfaces"));
                }
                return list.contains(null) ? Futures.immediateFailedFuture(new DeferrableSurface.SurfaceClosedException("Surface closed", (DeferrableSurface) arrayList.get(list.indexOf(null)))) : MathUtils2.completedFuture(list);
        }
    }

    @Override
    public void consume(gz0 value) {
        // Both branches pass first to the consumer held in second, cast to a different type in
        // each.
        switch (this.type) {
            case 4:
                ((fz0) this.second).consume((ReusableWrapper) this.first);
                break;
            default:
                ((fz0) this.second).consume((HistoryStack) this.first);
                break;
        }
    }
}
