/*
 * Builds and caches one SurfaceCombination per camera id, with lock guarding the cache. The
 * constructor takes camera access from deviceInfo, or from the context on the main-thread handler,
 * and fills the cache for the given ids. It turns a CameraInitFailure into a CameraAccessFailure,
 * rethrowing the cause directly when the cause already is one. createCombinations builds entries
 * only for ids not yet cached, then replaces the cache with exactly the ids in the list. Ids
 * missing from a later list are therefore dropped, and a failure while building any entry leaves
 * the cache unchanged.
 */
package unnamed;
import androidx.camera.core.impl.SurfaceCombination;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public final class SupportedSurfaceCombinations implements CameraListListener {
    public final Object lock;
    public final HashMap combinationCache = new HashMap();
    public final CameraAccess deviceInfo;
    public final SurfaceSizeTable surfaceSizes;
    public final Context context;

    public SupportedSurfaceCombinations(Context context, Object deviceInfo, LinkedHashSet cameraIds) throws CameraAccessFailure {
        this.surfaceSizes = new SurfaceSizeTable();
        this.lock = new Object();
        this.context = context;
        this.deviceInfo = deviceInfo instanceof CameraAccess ? (CameraAccess) deviceInfo : CameraAccess.from(context, MainThreadUtil.handler());
        try {
            createCombinations(new ArrayList(cameraIds));
        } catch (CameraInitFailure e) {
            Throwable cause = e.getCause();
            if (cause instanceof CameraAccessFailure) {
                throw ((CameraAccessFailure) cause);
            }
            throw new CameraAccessFailure(e);
        }
    }

    @Override
    public final void createCombinations(List list) throws CameraInitFailure {
        HashMap map = new HashMap();
        HashSet pending;
        // The ids still to build are taken under the lock, as a snapshot of what the cache lacks.
        synchronized (this.lock) {
            pending = new HashSet(list);
            pending.removeAll(this.combinationCache.keySet());
        }
        // Entries are built without holding the lock. Two overlapping calls may both build the
        // same id, and the later swap below decides what stays.
        try {
            Iterator it = pending.iterator();
            while (it.hasNext()) {
                String cameraId = (String) it.next();
                map.put(cameraId, createCombination(cameraId));
            }
        } catch (CameraAccessFailure | RuntimeException e) {
            throw new CameraInitFailure("Failed to create SupportedSurfaceCombination", e);
        }
        synchronized (this.lock) {
            HashMap updated = new HashMap();
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                String cameraId = (String) it2.next();
                // An id that was already cached keeps its existing entry, not the one built in
                // this call.
                if (this.combinationCache.containsKey(cameraId)) {
                    updated.put(cameraId, (SurfaceCombination) this.combinationCache.get(cameraId));
                } else {
                    updated.put(cameraId, (SurfaceCombination) map.get(cameraId));
                }
            }
            // The clear and the refill happen under one lock, so no holder of the lock sees a
            // half-rebuilt cache.
            this.combinationCache.clear();
            this.combinationCache.putAll(updated);
        }
    }

    public final SurfaceCombination createCombination(String cameraId) throws CameraAccessFailure {
        SurfaceCombinationExtras extras = SurfaceCombinationExtras.DEFAULT;
        // From API level 35 each combination gets camera-specific extras; earlier levels use the
        // DEFAULT extras.
        if (Build.VERSION.SDK_INT >= 35) {
            extras = new Api35SurfaceCombinationExtras(this.context, cameraId, this.deviceInfo);
        }
        return new SurfaceCombination(this.context, cameraId, this.deviceInfo, this.surfaceSizes, extras);
    }
}
