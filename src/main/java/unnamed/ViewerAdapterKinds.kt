/*
 * The roles of ViewerAdapter that the program does not create: R8 merged them with the desktop
 * PDF preview role (ViewerAdapter.kt, in the build) into one class. Most are copies of library
 * callbacks (CameraX, coil, Gson, appcompat menus, material bottom sheet and snackbar, AsyncListDiffer,
 * ContentInfoCompat) that read the libraries' private fields. Moved here with their lines kept; stays
 * on left-out.txt (see the README). The original description of the merged class follows.
 *
 * Routes many unrelated callback interfaces through one class. Each instance carries an integer
 * kind and a target object, and every method casts target to the type it expects and delegates to
 * it. Which methods work on an instance therefore depends on how it was built, and calling a
 * method meant for another role fails with a ClassCastException at the cast. Methods with a
 * DesktopPdfFragment target share that fragment's preview field: showPreview adds and loads a
 * FileViewer, setFiles and setVisible adjust it, and closePreview removes and destroys it.
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.ui.viewer.DesktopFilePreviewActivity
import android.app.ActivityManager
import android.content.ClipData
import android.content.Context
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.DynamicRangeProfiles
import android.media.Image
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk
import androidx.coordinatorlayout.widget.CoordinatorLayout
import coil.memory.MemoryCache.Key
import java.io.File
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.util.LinkedHashSet
import java.util.Objects

/**
 * Shared callback object; [kind] selects which of the implemented roles it plays
 * and [target] holds the object the role works on.
 */
class ViewerAdapterKinds : MenuCallback, ObjectFactory, ValueSupplier, FailureListener, ZoomRange, BitmapCache,
    CaptureListener, ConfigHolder, InsetsListener, MenuHoverListener, PlaneData, ContentBuilder,
    FutureResolver, ResultCallback {
    var target: Any?
    val kind: Int

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Derives target from kind alone. Kind 25 looks up the ExtraSupportedSurfaceCombinationsQuirk
     * in the device quirk registry, kind 27 leaves target null, and every other kind gets an
     * asynchronous handler on the main looper.
     */
    constructor(kind: Int) {
        this.kind = kind
        this.target = when (kind) {
            25 -> DeviceQuirkRegistry.quirks.find(ExtraSupportedSurfaceCombinationsQuirk::class.java)
            27 -> null
            else -> Handlers.createAsync(Looper.getMainLooper())
        }
    }

    /**
     * Always kind 26, with target set to whatever the given quirk set yields for
     * CaptureSessionOnClosedNotCalledQuirk.
     */
    constructor(nu: QuirkSet) {
        this.kind = 26
        this.target = nu.find(CaptureSessionOnClosedNotCalledQuirk::class.java)
    }

    /**
     * Always kind 14. Target is a platform ContentInfo builder for the clip and int, which
     * setExtras, setFlags, setUri and build later fill in and finish.
     */
    constructor(data: ClipData, i: Int) {
        this.kind = 14
        this.target = Api31Calls.newBuilder(data, i)
    }

    /**
     * Attaches the completer to the chained future exactly once. A second call fails the state
     * check before anything is overwritten. The returned label embeds the future's toString.
     */
    override fun chain(ok1: ResultCompleter): String {
        val chain = this.target as ChainedFuture
        StateChecks.checkState("The result can only set once!", chain.completer == null)
        chain.completer = ok1
        return "FutureChain[" + chain + "]"
    }

    /**
     * Reads the items at the given positions of the old and new lists and throws AssertionError if
     * either is null.
     */
    fun checkItems(i: Int, i2: Int) {
        val d = this.target as DiffRunnable
        val o = d.oldItems[i]
        val o2 = d.newItems[i2]
        if (o == null || o2 == null) {
            throw AssertionError()
        }
        val e = (d.differ as AsyncDiffer).config.itemComparator
    }

    /**
     * Shows a long toast with a string resource, then finishes the activity.
     */
    override fun closeWithToast() {
        val desktopFilePreviewActivity = this.target as DesktopFilePreviewActivity
        Toast.makeText(desktopFilePreviewActivity, 2131755643, 1).show()
        desktopFilePreviewActivity.finish()
    }

    /**
     * Returns false for the popup's own menu, so it is never forwarded. Any other menu must be a
     * PopupItemView for the cast to pass, and the result comes from the optional callback, false
     * when none is set.
     */
    override fun dispatchSelect(ue: MenuModel): Boolean {
        val item = this.target as PopupState
        if (ue === item.ownMenu) {
            return false
        }
        (ue as PopupItemView).item.javaClass
        val kVar = item.callback
        return kVar?.dispatchSelect(ue) ?: false
    }

    companion object {
        @JvmStatic
        fun fromDynamicRange(ln1: CameraCharacteristicsReader): ViewerAdapterKinds {
            val ranges = if (Build.VERSION.SDK_INT >= 33) {
                val dynamicRangeProfiles: DynamicRangeProfiles? =
                    ln1.get(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES)
                if (dynamicRangeProfiles != null) {
                    StateChecks.checkState(
                        "DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher.",
                        Build.VERSION.SDK_INT >= 33
                    )
                    ViewerAdapterKinds(DynamicRangeProfilesWrapper(dynamicRangeProfiles), 23)
                } else {
                    null
                }
            } else {
                null
            }
            return ranges ?: DynamicRangeDefaults.DEFAULT
        }
    }

    /**
     * Kind 18 expects an ActivityManager target and returns a new MemoryCacheStore on every call.
     * Any other kind expects a TaggedHelper and returns the application context's cache directory.
     */
    override fun get(): Any? {
        when (kind) {
            18 -> {
                Math.min((this.target as ActivityManager).memoryClass * 1048576, Int.MAX_VALUE)
                return MemoryCacheStore()
            }

            else -> {
                val tVar = this.target as TaggedHelper
                return (tVar.context as Context).applicationContext.cacheDir
            }
        }
    }

    override fun getBuffer2(): ByteBuffer {
        return (this.target as Image.Plane).buffer
    }

    /**
     * Clamps the reported maximum to at least 1.0, the value getMinZoom returns. A missing value
     * or one like 0.5 yields 1.0, while 4.0 passes through, so the maximum is never below the
     * minimum.
     */
    override fun getMaxZoom(): Float {
        val cameraCharacteristicsReader = this.target as CameraCharacteristicsReader
        val value: Float? = cameraCharacteristicsReader.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)
        if (value == null || value < 1.0f) {
            return 1.0f
        }
        return value
    }

    override fun getMinZoom(): Float {
        return 1.0f
    }

    override fun getPixelStride2(): Int {
        return (this.target as Image.Plane).pixelStride
    }

    override fun getRowStride2(): Int {
        return (this.target as Image.Plane).rowStride
    }

    override fun getConfig(): CameraConfig {
        return this.target as CameraConfig
    }

    /**
     * Hides the view (GONE) only if it still has a parent, then always calls restore(0) on the
     * target.
     */
    fun hideView(view: View) {
        if (view.getParent() != null) {
            view.setVisibility(8)
        }
        val qVar = this.target as Restorer
        qVar.restore(0)
    }

    /**
     * Calls the no-arg constructor reflectively. InstantiationException is rewrapped with a
     * message naming the constructor. The other two failures go to helpers, and null comes back
     * only if those helpers return instead of throwing.
     */
    override fun newInstance(): Any? {
        val constructor = this.target as Constructor<*>
        return try {
            constructor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to invoke " + constructor + " with no args", e)
        } catch (e: InvocationTargetException) {
            ReflectionErrors.invocationFailed("Failed to invoke " + constructor + " with no args", e.targetException)
            null
        } catch (e: IllegalAccessException) {
            Failures.illegalAccess(e)
            null
        }
    }

    /**
     * Kind 6 expects a BottomSheetHost target and every other kind a CoordinatorLayout. Both
     * branches return the insets unchanged.
     */
    override fun onApplyWindowInsets(view: View, insets: InsetsSnapshot): InsetsSnapshot {
        when (kind) {
            6 -> {
                // Replaces the earlier insets callback. The old one is removed from the behavior's
                // list, and a new one built from the bottom sheet and these insets is applied to
                // the window and registered. The contains check keeps it from being added twice.
                val giVar = this.target as BottomSheetHost
                val fiVar = giVar.insetsCallback
                if (fiVar != null) {
                    giVar.behavior.Y.remove(fiVar)
                }
                val fiVar2 = BottomSheetInsets(giVar.bottomSheet, insets)
                giVar.insetsCallback = fiVar2
                fiVar2.applyTo(giVar.window)
                val callbacks = giVar.behavior.Y
                if (!callbacks.contains(fiVar2)) {
                    callbacks.add(fiVar2)
                }
                return insets
            }

            else -> {
                val impl = insets.impl
                val coordinatorLayout = this.target as CoordinatorLayout
                // Skips all work when the insets equal the stored ones, so repeated identical
                // dispatches cause no relayout. A positive top inset turns drawing on, and so does
                // a background; with neither, the layout is set to not draw.
                if (!Objects.equals(coordinatorLayout.d0, insets)) {
                    coordinatorLayout.d0 = insets
                    coordinatorLayout.e0 = insets.topInset() > 0
                    coordinatorLayout.setWillNotDraw(!(coordinatorLayout.e0 || coordinatorLayout.getBackground() != null))
                    if (!impl.isConsumed()) {
                        val childCount = coordinatorLayout.getChildCount()
                        for (i in 0 until childCount) {
                            val childAt = coordinatorLayout.getChildAt(i)
                            if (childAt.getFitsSystemWindows()) {
                                if ((childAt.getLayoutParams() as ChildLayoutParams).behavior != null) {
                                    if (impl.isConsumed()) {
                                        break
                                    }
                                }
                            }
                        }
                    }
                    coordinatorLayout.requestLayout()
                }
                return insets
            }
        }
    }

    override fun onCaptureCompleted(totalCaptureResult: TotalCaptureResult) {
    }

    override fun onDone() {
    }

    /**
     * Fails the target completer with the error.
     */
    override fun onError(th: Throwable) {
        (this.target as ResultCompleter).fail(th)
    }

    override fun onEvent(failure: CaptureFailureInfo) {
    }

    /**
     * Cancels any pending hover task that was posted with this menu as its token.
     */
    override fun onMenuItemSelected(ue: MenuModel, item: MenuItem) {
        val popupMenuHolder = this.target as PopupMenuHolder
        popupMenuHolder.handler.removeCallbacksAndMessages(ue)
    }

    /**
     * Cancels all pending hover tasks, then looks for ue among the open popups and returns if it
     * is absent. The task gets the popup after ue, or null when ue is last: with three popups and
     * ue at index 1, it gets index 2. It runs 200 ms after the current uptime, with ue as its
     * token so onMenuItemSelected can cancel it.
     */
    override fun onMenuPrepared(ue: MenuModel, df: MenuItemEntry) {
        val popupMenuHolder = this.target as PopupMenuHolder
        val handler = popupMenuHolder.handler
        handler.removeCallbacksAndMessages(null)
        val list = popupMenuHolder.menus
        val size = list.size
        var i6 = 0
        while (true) {
            if (i6 >= size) {
                i6 = -1
                break
            }
            if (ue === (list[i6] as PopupItem).menu) {
                break
            }
            i6++
        }
        if (i6 == -1) {
            return
        }
        val i7 = i6 + 1
        val pq = if (i7 < list.size) list[i7] as PopupItem else null
        handler.postAtTime(
            SubmenuHoverTask(this, pq, df, ue),
            ue,
            SystemClock.uptimeMillis() + 200
        )
    }

    /**
     * Completes with the value. If completion itself throws, that throwable fails the completer
     * instead of reaching the caller.
     */
    override fun onResult(obj: Any?) {
        val ok1 = this.target as ResultCompleter
        try {
            ok1.complete(obj)
        } catch (th: Throwable) {
            ok1.fail(th)
        }
    }

    override fun onState(i: Int) {
    }

    /**
     * Always a miss: peek never returns a stored value.
     */
    override fun peek(key: Key): CachedValue? {
        return null
    }

    /**
     * Passes the key, bitmap and extras to the holder, along with the allocation size computed
     * from the bitmap.
     */
    override fun put(key: Key, bitmap: Bitmap, map: Map<*, *>?) {
        (this.target as MemoryCacheHolder).put(key, bitmap, map, ImageFactory.allocationSize(bitmap))
    }

    /**
     * Two nulls count as the same content and a single null as different. Otherwise the config's
     * ItemComparator decides.
     */
    fun sameContent(i: Int, i2: Int): Boolean {
        val d = this.target as DiffRunnable
        val o = d.oldItems[i]
        val o2 = d.newItems[i2]
        if (o == null || o2 == null) {
            return o == null && o2 == null
        }
        return ((d.differ as AsyncDiffer).config.itemComparator as ItemComparator).sameContents(o, o2)
    }

    /**
     * Like sameContent, a single null returns false here, reporting the items as different. Two
     * nulls count as the same item.
     */
    fun sameItem(i: Int, i2: Int): Boolean {
        val d = this.target as DiffRunnable
        val o = d.oldItems[i]
        val o2 = d.newItems[i2]
        if (o == null || o2 == null) {
            if (o == null && o2 == null) {
                return true
            }
            return false
        }
        return ((d.differ as AsyncDiffer).config.itemComparator as ItemComparator).sameItems(o, o2)
    }

    override fun setExtras(bundle: Bundle) {
        Api31Calls.setExtras(this.target as ContentInfo.Builder, bundle)
    }

    override fun setFlags(i: Int) {
        Api31Calls.setFlags(this.target as ContentInfo.Builder, i)
    }

    /**
     * For item views, closes the whole popup tree through the root menu before the optional
     * callback sees the selection change.
     */
    override fun setSelected(ue: MenuModel, z: Boolean) {
        if (ue is PopupItemView) {
            ue.parentMenu.rootMenu().close(false)
        }
        val kVar = (this.target as PopupState).callback
        if (kVar != null) {
            kVar.setSelected(ue, z)
        }
    }

    override fun setUri(uri: Uri) {
        Api31Calls.setLinkUri(this.target as ContentInfo.Builder, uri)
    }


    /**
     * Finishes the platform builder and wraps the resulting ContentInfo in a holder.
     */
    override fun build(): ContentInfoHolder {
        val build = (this.target as ContentInfo.Builder).build()
        return ContentInfoHolder(TaggedHolder(build))
    }

    /**
     * Only kind 0 has its own form, which lists the feature set. Other kinds use the default
     * Object string.
     */
    override fun toString(): String {
        return when (kind) {
            0 -> "ResolvedFeatureGroup(features=${this.target as LinkedHashSet<*>})"
            else -> super.toString()
        }
    }
}
