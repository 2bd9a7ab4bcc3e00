/*
 * One class packs several unrelated suspend tasks behind a single invoke, and the integer kind
 * chooses which one runs. Each task reads its inputs from the untyped first, second and third
 * slots and from intArg, so the caller must fill those slots with the types that kind expects. The
 * tasks cover loading page info into a layout, merging flows into one channel, refreshing an embed
 * session over RPC, driving a TLS engine from a message channel, answering a JS note query,
 * clearing note tables and removing a note from a collection.
 */
package unnamed

import androidx.pdf.exceptions.RequestFailedException
import androidx.pdf.exceptions.RequestMetadata
import kotlinx.coroutines.flow.Flow
import ai.brironex.data.db.dao.CollectionDao
import ai.brironex.data.db.dao.NoteDao
import ai.brironex.data.model.NoteItem
import ai.brironex.data.model.NoteType
import ai.brironex.ui.editor.NativeBridge

import android.content.Context
import android.graphics.Point
import android.os.DeadObjectException
import android.os.RemoteException

import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

import javax.net.ssl.SSLEngine
import javax.net.ssl.SSLEngineResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

/**
 * What the slots hold depends on kind, and intArg is reused as a page size, a flow index, a
 * request id or a request generation.
 */
class NoteQueryCoroutine(
    private val kind:Int,
    private val intArg:Int,
    private val first:Any?,
    private val second:Any?,
    private val third:Any?
) {

    // Runs the task selected by kind with the captured arguments.
    suspend operator fun invoke(scope:CoroutineScope):Any? = when (kind) {
        // Each branch casts its slots on entry, so a slot of the wrong type for the chosen kind
        // throws ClassCastException before the task does any work.
        0 -> collectSources()
        1 -> (third as BridgeSession).refreshSession(intArg)
        2 -> TlsEngineChannel.pumpPipeline(third as TlsEngineChannel, scope)
        // Kind 3, the page's note query, stands in NativeBridge.getNotes (moved there, lines kept).
        3 -> (second as NativeBridge).getNotes(second as NativeBridge, third as String, first as JSONObject)
        4 -> migrateNotes(third as NoteRepository)
        5 -> removeFromCollection(second as String, third as String, first as NoteRepository)
        6 -> loadPageInfo()
        7 -> connectSession(first as ConnectionRegistry, second as String, third as String, intArg)
        else -> loadIndexed(scope)
    }

    /**
     * Waits for the optional predecessor Job in second, then asks the plan for page info and
     * applies it on Main before emitting it to pageInfoFlow.
     */
    suspend fun loadPageInfo():Unit {

        val pageSize:Int=intArg

        val layout:PageLayoutInfo=third as PageLayoutInfo

        (second as Job?)?.join()

        try {

            val enabled:Boolean=layout.isEnabled.invoke()

            val plan:RequestPlan = layout.pageSource
                as RequestPlan

            // The flag is 1 only when the layout is enabled and the plan's activeFlags is nonzero;
            // an enabled layout with activeFlags 0 sends 0.
            val flag:Long=if(enabled&&(plan).activeFlags!=0)1L else 0L

            val info:PageSizeInfo = plan.requestPageInfo(PageInfoRequest(pageSize,flag))

            val point:Point=Point(info.width,info.height)

            // withContext waits for the Main-thread step to finish, so the emit below always comes
            // after it.
            withContext(Dispatchers.Main) {
                SuspendTask(layout,intArg,point,info)
            }
            layout.pageInfoFlow.emit(info)

        } catch (e:RemoteException) {

            val message:String? = e.message

            // && binds tighter than ||, so a DeadObjectException is always reported. Other
            // RemoteExceptions are reported only when the message contains "unimplemented" in any
            // case, and all the rest are rethrown.
            if(message!=null&&message.contains("unimplemented",true) || e is DeadObjectException) {

                val failure:RequestFailedException=RequestFailedException(RequestMetadata("pageInfo",IntRange(pageSize,pageSize)),e)

                layout.errorFlow.emit(failure)

            } else throw e

        }


        return

    }

    /**
     * Each call collects one source, flows[intArg], into the shared channel and tags its values
     * with that index. Several calls share the counter, and whichever call brings it to zero
     * closes the channel.
     */
    suspend fun collectSources():Unit {

        val flows:Array<Flow<*>>
        =first as Array<Flow<*>>
        val counter:AtomicInteger = second as AtomicInteger
        val channel:MessageChannel = third as MessageChannel
        val index:Int = intArg
        try {
            flows[index].collect(FlowEmitterWrapper(channel,index))
        } finally {
            // Because this runs in finally, a collector that ends by exception still counts down.
            // If the counter starts at 3, the third collector to finish closes the channel.
            if(counter.decrementAndGet()==0)channel.close(null)
        }

    }

    // refreshSession (kind 1) is BridgeSession.refreshSession, the Coremio embed session of
    // WebMessageHandler's "auth-required" message.

    /**
     * Runs ResultUtils.runCreate for every note id on IO, then clears the collection, favorite,
     * inner link and sub link tables, with notes cleared last. If one runCreate throws, the loop
     * stops and no table is cleared.
     */
    suspend fun migrateNotes(repository:NoteRepository):Unit {

        val noteDao:NoteDao = repository.noteDao

        val ids:List<String> = noteDao.getAllNoteIds()

        for(id in ids){

            val context:Context=repository.context

            withContext(Dispatchers.IO) {
                ResultUtils.runCreate(id,context)
            }

        }

        repository.collectionDao.deleteAll()

        repository.favoriteDao.deleteAll()

        repository.innerLinkDao.deleteAll()

        repository.subLinkDao.deleteAll()

        noteDao.deleteAll()

    }

    /**
     * Returns true only when every step ran. If a step throws, the error is logged, false is
     * returned and the later steps are skipped.
     */
    suspend fun removeFromCollection(name:String,collectionId:String,repository:NoteRepository):Boolean {

        val noteDao:NoteDao = repository.noteDao

        val collectionDao:CollectionDao = repository.collectionDao

        return try {

            collectionDao.removeNote(name, collectionId)

            val remainingNotes = collectionDao.getCollectionById(collectionId).size

            // Only a collection left with no note is reset (adding a note made it a Collection).
            if (remainingNotes == 0) {
                // 如果收藏夹中已无笔记，恢复为普通笔记类型
                noteDao.updateType(collectionId, NoteType.NormalNote.value)
            }

            // The collection's timestamp is updated whether or not the type changed.
            noteDao.updateTimestamp(collectionId, System.currentTimeMillis())

            true

        } catch (e: Exception) {
            Timber.e(e, "Failed to remove note from collection")
            false
        }

    }

    /**
     * host is the request id, token the credential, and intArg the request generation.
     */
    suspend fun connectSession(
        registry: ConnectionRegistry,
        host: String,
        token: String,
        port: Int
    ): Any? {
        return registry.connect(host, token, port)
    }

    /**
     * Throws if the scope is already cancelled, then returns intArg paired with the collected
     * items. Because items is declared empty here, the list is always empty.
     */
    suspend fun loadIndexed(scope:CoroutineScope):Pair<Int, List<Any?>> {

        scope.ensureActive()

        val items:List<Nothing> = emptyList()

        val result = ArrayList<Any?>()

        for (item in items) {
            result.add(item)
        }

        return Pair(intArg, result)

    }

}
