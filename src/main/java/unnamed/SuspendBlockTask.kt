/*
 * Dispatches on an integer kind to one of many suspend routines. Each routine casts the single
 * captured object to the type it needs and runs its work inside the calling coroutine. Only kind 1
 * reads the scope passed to run. The other branches notice cancellation through their suspension
 * points, such as delay, collect or awaitCancellation. Most branches return Unit, but some return
 * a Boolean, null or another block's result, so a caller must know which kind it created. A
 * captured object of the wrong type fails at the first cast with a ClassCastException.
 */
package unnamed

import ai.brironex.BrironexApp
import ai.brironex.data.db.BrironexDatabase
import ai.brironex.data.db.dao.NoteDao
import ai.brironex.data.sync.endpoint.SyncEndpointManager
import ai.brironex.data.sync.endpoint.SyncNetworkChangeCoordinator
import ai.brironex.ui.main.MainViewModel
import android.content.Context
import android.media.MediaPlayer
import androidx.pdf.view.annotation.AnnotationToolbarView
import androidx.pdf.viewer.fragment.PdfDocumentViewModel
import androidx.work.impl.workers.ConstraintTrackingWorker
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive
import org.json.JSONObject

/**
 * Runs one of several suspend blocks selected by [kind]; [captured] is the object the block works on.
 */
class SuspendBlockTask(private val captured: Any?, private val kind: Int) {

    /**
     * Any kind outside 0 to 24 reaches the else branch, so the kind also fixes the type captured
     * must have; for example, kind 25 or -1 needs a SilenceDetectionSession.
     */
    suspend fun run(scope: CoroutineScope): Any? {
        when (kind) {
            0 -> {
                val owner = captured as AnnotationToolbarView
                val cr1 = owner.i0.C
                // collect suspends until the flow completes or the coroutine is cancelled, so this
                // branch returns only then.
                cr1.collect(ToolbarStateCollector())
                return Unit
            }
            1 -> {
                // Publishes the playback position every 100 ms while the scope is active.
                val s = scope
                // isActive is checked once per tick and delay throws on cancellation, so the loop
                // stops within about 100 ms of cancellation; while no player exists or it is
                // paused, it keeps polling without publishing.
                while (s.isActive) {
                    val player: MediaPlayer? = AudioPlayer.mediaPlayer
                    if (player != null && player.isPlaying) {
                        AudioPlayer.publishState(false, player.currentPosition, 11)
                    }
                    delay(100L)
                }
                return Unit
            }
            2 -> {
                val recording = captured as RecordingSession
                // A recording without a silence detection session returns null instead of Unit,
                // which lets the caller tell the two outcomes apart.
                val session: SilenceDetectionSession = recording.silenceDetection ?: return null
                session.detect()
                return Unit
            }
            3 -> {
                val block = captured as SuspendProducer
                // The producer's result is returned unchanged, so its type decides what this kind
                // yields.
                return block.invoke()
            }
            4 -> {
                val list = captured as List<*>
                awaitAllOf(list)
                // true is returned only after awaitAllOf returns; if it throws, the exception
                // propagates instead.
                return true
            }
            5 -> {
                val worker = captured as ConstraintTrackingWorker
                return ConstraintTrackingWorker.e(worker)
            }
            6 -> {
                // The wait comes before the close, so cancelling during these 5000 ms leaves the
                // socket open.
                delay(5000L)
                (captured as PendingSocket).close()
                return Unit
            }
            7 -> {
                // Renews the connection's authorization; any failure closes the connection.
                val handler = captured as RealtimeClient
                try {
                    val ki: TokenProvider = handler.tokenProvider
                    // The token is fetched outside sendLock, so a slow fetch does not hold up
                    // other code synchronizing on that lock.
                    val renewedToken = ki.fetchToken(null)
                    val token: String = renewedToken.credentials.accessToken
                    synchronized(handler.sendLock) {
                        // If the connection has dropped, check throws IllegalStateException, which
                        // the catch below turns into a close, so a renewal is never sent on a
                        // disconnected client.
                        check(handler.isConnected())
                        val renewAuthMessage = JSONObject()
                            .put("type", "auth.renew")
                            .put("authorization", "Bearer $token")
                        handler.sendMessage(renewAuthMessage)
                    }
                } catch (e: Exception) {
                    // Every exception ends here, whether from the fetch, the check or the send;
                    // nothing is rethrown, so the caller always receives Unit.
                    handler.close()
                }
                return Unit
            }
            8 -> {
                val ym = captured as SignalSink
                ym.send(Signal.TRIGGER)
                return Unit
            }
            9 -> {
                val m = captured as PendingOperation
                m.perform()
                return Unit
            }
            10 -> {
                // True only when there is no current user, the stored state is not done and the local database has notes.
                val context = captured as Context
                if (AuthManager.currentUser() != null) return false
                val ch = AuthManager.settingsStore()
                // The state is read while holding the store's monitor; a null state counts as not
                // done.
                val m = synchronized(ch) { SettingsStore.readState(ch.currentValue()) }
                if (m != null && m.done) return false
                // When no database file exists, the answer is false without opening the database.
                if (!context.getDatabasePath("remiodb").isFile()) return false
                val ln = BrironexDatabase.getInstance(context).noteDao().countNotes()
                // first reads only the current count from the flow, so this is a one-shot check; a
                // count of 0 gives false.
                return ln.first() > 0
            }
            11 -> {
                val job = captured as BackgroundJob
                job.execute()
                return Unit
            }
            12 -> {
                val model = captured as MainViewModel
                val d = model.noteRepository
                val ln = d.noteDao.observeNotes()
                val flow = DerivedFlow(ln, 3, d)
                // flowOn moves the note query and DerivedFlow work onto the IO dispatcher while
                // FlowHandler runs in the caller's context; collect suspends for as long as the
                // flow emits.
                flow.flowOn(Dispatchers.IO).collect(FlowHandler(model, 2))
                return Unit
            }
            13 -> {
                val wd = captured as SuspendRunnable
                wd.invoke()
                return Unit
            }
            14 -> {
                val si = captured as LocalDataMigrator
                val a = si.host
                val a1 = a.flags
                // This matches the exception that check would throw: migration proceeds only when
                // the flags are enabled and not finished.
                if (!a1.enabled || a1.finished) {
                    throw IllegalStateException("Check failed.")
                }
                val filesDir: File = a.filesDir
                val database: BrironexDatabase = si.database()
                // The same database instance is both the transaction target and the one passed
                // into the transaction block.
                inTransaction(database, TransactionBlock(1, MigrationStep(si, filesDir, null, 0), database, null))
                return Unit
            }
            15 -> {
                val no = captured as EventObserver
                // collect suspends for as long as the connection's event flow keeps emitting.
                AuthManager.realtime().connection.events.collect(FlowHandler(no, 4))
            }
            16 -> {
                val noteDao: NoteDao = (captured as NoteRepository).noteDao
                noteDao.purge()
                return Unit
            }
            17 -> {
                delay(4000L)
                (captured as StatusHolder).setStatus(IdleStatus)
                return Unit
            }
            18 -> {
                val model = captured as PdfDocumentViewModel
                val o2 = model.searchRepository
                val sm = o2.queryResults
                sm.collect(FlowHandler(model, 5))
            }
            19 -> {
                val a = captured as SyncGate
                // The second condition runs only when the first is true, like &&; a false first
                // result gives false without evaluating the second.
                return if (a.firstCondition.evaluate()) {
                    a.secondCondition.evaluate()
                } else {
                    false
                }
            }
            20 -> {
                val app = captured as BrironexApp
                val applicationScope: CoroutineScope = app.getApplicationScope()
                val endpointProvider: SyncEndpointManager = SyncServices.endpointManager
                val monitor = CallbackLambda(20)
                val tokenProvider = EndpointLambda(1, null)
                // The coordinator is tied to the app's long-lived scope, not to this coroutine.
                val coordinator: SyncNetworkChangeCoordinator = SyncNetworkChangeCoordinator(applicationScope, endpointProvider, monitor, tokenProvider, 3000L)
                coordinator.observe(NetworkStatus.changes, AppSyncLambda(app, null), this)
                return Unit
            }
            21 -> {
                // Exceptions from runSync are swallowed, so this kind always returns Unit.
                try {
                    (captured as SyncRunner).runSync()
                } catch (e: Exception) {
                }
                return Unit
            }
            22 -> {
                // Waits until cancelled, then releases the handle.
                val fj = captured as ResourceHandle
                try {
                    // awaitCancellation never returns normally; its CancellationException reaches
                    // the catch, which releases the handle and rethrows so cancellation still
                    // propagates.
                    return awaitCancellation()
                } catch (e: Throwable) {
                    fj.release()
                    throw e
                }
            }
            23 -> {
                val e = captured as PendingSync
                e.flush()
                return Unit
            }
            24 -> {
                val p = captured as UploadQueue
                p.drain()
                return Unit
            }
            else -> {
                // The session's job goes through a second cast to BackgroundJob, which can fail
                // even when the first cast succeeds.
                val n = (captured as SilenceDetectionSession).job as BackgroundJob
                n.execute()
                return Unit
            }
        }
    }
}
