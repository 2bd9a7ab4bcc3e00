/*
 * Gathers several unrelated helpers behind one open class that implements six small interfaces,
 * with five shared instances exposed by the companion object. The companion also keeps a queue of
 * TimeoutNode entries sorted by due time. scheduleTimeout inserts a node and starts a daemon
 * watchdog thread on first use, and awaitNextTimeout is polled to wait for the earliest due node
 * and remove it. The other helpers build nested JSON payloads, check HTTP URLs, convert stamp
 * annotations into platform PDF objects, create workers by reflection, read package signatures and
 * send a URL to a remote ingest channel.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Path
import android.media.CamcorderProfile
import androidx.pdf.annotation.models.PathPdfObject
import androidx.pdf.annotation.models.StampAnnotation
import androidx.work.WorkerParameters
import java.lang.reflect.InvocationTargetException
import java.net.URI
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class AppUtils :
    ObjectSupplier,
    CamcorderProfileSource,
    ArgumentFunction,
    ProfileAvailability,
    ValueMapper,
    ObjectFactory {

    /**
     * All five instances are identical AppUtils objects with no state of their own, so they differ
     * only in which interface a caller uses them through.
     */
    companion object {
        @JvmField
        val MAP_FACTORY = AppUtils()

        @JvmField
        val CAMCORDER_PROFILES = AppUtils()

        @JvmField
        val STAMP_CONVERTER = AppUtils()

        @JvmField
        val STRING_MAPPER = AppUtils()

        @JvmField
        val WORKER_FACTORY = AppUtils()

        @JvmStatic
        fun scheduleTimeout(node: TimeoutNode, timeoutNanos: Long, hasDeadline: Boolean) {
            // The first call creates the sentinel head and the watchdog thread. Being a daemon,
            // the thread does not keep the process alive.
            if (TimeoutNode.head == null) {
                TimeoutNode.head = TimeoutNode()
                val thread = Watchdog("Okio Watchdog")
                thread.isDaemon = true
                thread.start()
            }

            val now = System.nanoTime()
            // Example: a 5_000 ns timeout with a deadline 3_000 ns away gives timeoutAt = now +
            // 3_000. A zero timeout with no deadline leaves nothing to schedule and ends in the
            // AssertionError.
            if (timeoutNanos != 0L && hasDeadline) {
                // Compute the earliest event; either timeout or deadline. Because nanoTime can wrap
                // around, minOf() is undefined for absolute values, but meaningful for relative ones.
                node.timeoutAt = now + minOf(timeoutNanos, node.deadlineNanoTime() - now)
            } else if (timeoutNanos != 0L) {
                node.timeoutAt = now + timeoutNanos
            } else if (hasDeadline) {
                node.timeoutAt = node.deadlineNanoTime()
            } else {
                throw AssertionError()
            }

            // Insert the node in sorted order.
            val remainingNanos = node.timeoutAt - now
            var prev: TimeoutNode = TimeoutNode.head!!
            while (true) {
                val next = prev.next ?: break
                // Remaining times are compared relative to now, so the order stays correct when
                // nanoTime wraps. The strict < places a new node after any nodes with an equal due
                // time, so equal timeouts keep their insertion order.
                if (remainingNanos < next.timeoutAt - now) break
                prev = next
            }
            node.next = prev.next
            prev.next = node
            if (prev == TimeoutNode.head) {
                TimeoutNode.condition.signal() // Wake up the watchdog when inserting at the front.
            }
        }

        @JvmStatic
        @Throws(JSONException::class, ServiceException::class)
        fun buildChannelPayload(channel: String, args: JSONArray): JSONObject {
            // A blank channel, including one of only whitespace, is rejected before any JSON is
            // built.
            if (channel.isBlank()) {
                throw ServiceException("invalid_remote_request")
            }

            // The channel/args object is serialized and stored under "data" as a JSON string, not
            // as a nested object.
            return JSONObject().apply {
                put("channel", channel)
                put("args", args)
            }.toString().let { payload ->
                JSONObject().apply {
                    put("data", payload)
                }
            }
        }

        @JvmStatic
        @Throws(InterruptedException::class)
        fun awaitNextTimeout(): TimeoutNode? {
            // scheduleTimeout must have run at least once, otherwise head is null and the !!
            // throws.
            val head = TimeoutNode.head!!

            // Get the next eligible node.
            val node = head.next
            if (node == null) {
                val startNanos = System.nanoTime()
                TimeoutNode.condition.await(TimeoutNode.idleTimeoutMillis, TimeUnit.MILLISECONDS)
                // Returning head itself means the queue stayed empty for the whole idle period.
                // Null tells the caller to poll again.
                return if (TimeoutNode.head!!.next == null && System.nanoTime() - startNanos >= TimeoutNode.idleTimeoutNanos) {
                    TimeoutNode.head // The idle timeout elapsed.
                } else {
                    null // The situation has changed.
                }
            }

            val waitNanos = node.timeoutAt - System.nanoTime()

            // The head of the queue hasn't timed out yet. Await that.
            if (waitNanos > 0) {
                // The method returns null even after a full wait, so the caller loops and rechecks
                // the front, which may have changed meanwhile.
                TimeoutNode.condition.await(waitNanos, TimeUnit.NANOSECONDS)
                return null
            }

            // The head of the queue has timed out. Remove it.
            TimeoutNode.head!!.next = node.next
            node.next = null
            node.state = 2
            return node
        }

        @JvmStatic
        fun createLinePath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            return Path().apply {
                moveTo(startX, startY)
                lineTo(endX, endY)
            }
        }

        // sanitizeHttpUrl stands in NativeBridge, its one caller (moved there, lines kept).
    }

    /**
     * The map keeps insertion order and is returned typed as Any.
     */
    override fun newHashMap(): Any = LinkedHashMap<Any?, Any?>()

    override fun getCamcorderProfile(cameraId: Int, quality: Int): CamcorderProfile? {
        return CamcorderProfile.get(cameraId, quality)
    }

    override fun convert(source: Any, args: Array<Any?>): Any? {
        // Any source that is not a StampAnnotation throws ClassCastException. The args parameter
        // is never read.
        val from = source as StampAnnotation
        StampAnnotations.ensureSupported()
        val to: android.graphics.pdf.component.StampAnnotation = StampAnnotations.create(from.A)
        // The conversion is all-or-nothing: one object that is not a PathPdfObject is logged by
        // class name, and the whole call returns null, discarding the objects already added to the
        // result.
        from.B.forEach { fromObject ->
            when (fromObject) {
                is PathPdfObject -> {
                    val path = Path().apply {
                        fromObject.B.forEach {
                            // Entries whose B is 0 start a new subpath with moveTo and entries
                            // whose B is 1 draw a line. Any other value adds nothing to the path.
                            if (it.B == 0) {
                                moveTo(it.c, it.A)
                            } else if (it.B == 1) {
                                lineTo(it.c, it.A)
                            }
                        }
                    }
                    val toObject = PdfObjects.createPathObject(path)

                    // Set stroke width and fill color
                    toObject.strokeWidth = fromObject.A
                    toObject.fillColor = fromObject.c

                    PdfObjects.resetRenderMode(toObject)

                    to.addObject(toObject)
                }

                else -> {
                    TouchHelper.log("PdfObject :: ${fromObject::class.java.simpleName} is not supported!")
                    return null
                }
            }
        }
        return to
    }

    override fun hasProfile(cameraId: Int, quality: Int): Boolean {
        return CamcorderProfile.hasProfile(cameraId, quality)
    }

    override fun stringify(value: Any): Any = value.toString()

    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class,
    )
    fun createWorker2(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters,
    ): AtomicStateHolder {
        val clazz: Class<out AtomicStateHolder> =
            try {
                // asSubclass throws ClassCastException when the loaded class is not an
                // AtomicStateHolder. That error is logged and rethrown like a missing class.
                Class.forName(workerClassName).asSubclass(
                    AtomicStateHolder::class.java,
                )
            } catch (throwable: Throwable) {
                WorkLogger.get().debug(WorkerLogTags.TAG, "Invalid class: $workerClassName", throwable)
                throw throwable
            }
        val worker: AtomicStateHolder =
            try {
                // The worker class must declare a constructor taking exactly (Context,
                // WorkerParameters). Loading and construction are wrapped separately so the log
                // names the failing step, and each throwable is rethrown unchanged.
                val constructor =
                    clazz.getDeclaredConstructor(Context::class.java, WorkerParameters::class.java)
                constructor.newInstance(appContext, workerParameters)
            } catch (throwable: Throwable) {
                WorkLogger.get().debug(WorkerLogTags.TAG, "Could not instantiate $workerClassName", throwable)
                throw throwable
            }
        // A worker that was already started must not be handed out again.
        if (worker.used) {
            val message = "WorkerFactory (${javaClass.name}) returned an instance of a ListenableWorker (" +
                "$workerClassName) which has already been invoked. createWorker() must always return a new " +
                "instance of a ListenableWorker."
            throw IllegalStateException(message)
        }
        return worker
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageSignatures(packageManager: PackageManager, packageName: String):
        Array<Signature>? {
        // getPackageInfo throws NameNotFoundException when no package with that name is installed.
        // The result is returned as is and may be null.
        val packageInfo =
            packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES,
            )

        return packageInfo.signatures
    }
}
