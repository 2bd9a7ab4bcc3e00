/*
 * Answers requests that arrive through NativeBridge. Each suspend method reads its arguments from
 * the shared params JSON, calls the repository returned by bridge.getNoteRepository(), and replies
 * with bridge.callback under the constructor's callbackId, wrapping the payload in bridge.success
 * or bridge.failed. Because callbackId and params are fixed when the object is built, one instance
 * serves one request. Most methods return a failure early when a required id is empty, and catch
 * Exception so that an error becomes a failure reply and a Logger2 entry. saveDownloadedFile picks
 * where the file goes by the current screen and lets coroutine cancellation propagate.
 */
package unnamed

import ai.brironex.R
import ai.brironex.ui.editor.NativeBridge
import kotlinx.coroutines.CancellationException
import org.json.JSONObject
import java.io.File

/**
 * All three fields are read-only and shared by every method: bridge gives repository, activity and
 * reply access, callbackId tags each reply, and params carries the request arguments.
 */
class NoteRequestHandler(private val bridge: NativeBridge, private val callbackId: String, private val params: JSONObject) {
  suspend fun getSublinks() {
    try {
      // org.json getString throws when the key is absent, so a missing noteId reaches the catch
      // and replies "Query failed". The isEmpty check only handles a noteId that is present but
      // empty.
      val noteId = params.getString("noteId")
      if (noteId.isEmpty()) {
        bridge.callback(callbackId, bridge.failed("Missing noteId parameter"))
        return
      }
      // Defaults to page 1 with 10 links per page, and both values go to the repository unchecked.
      val pageNumber = params.optInt("pageNumber", 1)
      val linksPerPage = params.optInt("pageSize", 10)
      val noteRepo = bridge.getNoteRepository()
      // The repository returns a pair, split here into the items of the requested page and a total
      // that the reply sends with them.
      val (pagedSublinks, total) = noteRepo.getSublinks(noteId, pageNumber, linksPerPage)
      val sublinks = pagedSublinks.map { bridge.toJsMap(it) }
      bridge.callback(callbackId, bridge.success(mapOf("data" to sublinks, "total" to total)))
    } catch (e: Exception) {
      Logger2.e(e, "getSublinks error")
      bridge.callback(callbackId, bridge.failed("Query failed"))
    }
  }

  suspend fun removeNoteFromCollection() {
    try {
      // optString with an empty default sends a missing key and an empty value to the same early
      // "Missing parameters" reply.
      val collectionId = params.optString("collectionId", "")
      val noteId = params.optString("noteId", "")
      if (collectionId.isEmpty() || noteId.isEmpty()) {
        bridge.callback(callbackId, bridge.failed("Missing parameters"))
        return
      }
      val noteRepo = bridge.getNoteRepository()
      // A false result and a thrown exception both reply "Remove failed", so the caller cannot
      // tell them apart.
      if (noteRepo.removeFromCollection(collectionId, noteId)) {
        bridge.callback(callbackId, bridge.success(emptyMap<String, Any>()))
      } else {
        bridge.callback(callbackId, bridge.failed("Remove failed"))
      }
    } catch (e: Exception) {
      Logger2.e(e, "removeNoteFromCollection error")
      bridge.callback(callbackId, bridge.failed("Remove failed"))
    }
  }

  suspend fun addInlink() {
    try {
      // noteId uses getString while linkId uses optString, so a missing noteId throws and replies
      // "Add failed", but a missing linkId replies "Missing parameters".
      val noteId = params.getString("noteId")
      val linkId = params.optString("linkId", "")
      if (noteId.isEmpty() || linkId.isEmpty()) {
        bridge.callback(callbackId, bridge.failed("Missing parameters"))
        return
      }
      val noteRepo = bridge.getNoteRepository()
      if (noteRepo.addInlink(noteId, linkId)) {
        bridge.callback(callbackId, bridge.success(emptyMap<String, Any>()))
      } else {
        bridge.callback(callbackId, bridge.failed("Add failed"))
      }
    } catch (e: Exception) {
      Logger2.e(e, "addInlink error")
      bridge.callback(callbackId, bridge.failed("Add failed"))
    }
  }

  suspend fun addNoteToCollection() {
    try {
      val collectionId = params.optString("collectionId", "")
      val noteId = params.optString("noteId", "")
      if (collectionId.isEmpty() || noteId.isEmpty()) {
        bridge.callback(callbackId, bridge.failed("Missing parameters"))
        return
      }
      val noteRepo = bridge.getNoteRepository()
      // The repository reports success as a boolean, and false becomes "Add failed".
      if (noteRepo.addNoteToCollection(collectionId, noteId)) {
        bridge.callback(callbackId, bridge.success(emptyMap<String, Any>()))
      } else {
        bridge.callback(callbackId, bridge.failed("Add failed"))
      }
    } catch (e: Exception) {
      Logger2.e(e, "addNoteToCollection error")
      bridge.callback(callbackId, bridge.failed("Add failed"))
    }
  }

  suspend fun addSublink() {
    try {
      // As in addInlink, a missing noteId throws into the catch, while an empty noteId or linkId
      // takes the early return.
      val noteId = params.getString("noteId")
      val linkId = params.optString("linkId", "")
      if (noteId.isEmpty() || linkId.isEmpty()) {
        bridge.callback(callbackId, bridge.failed("Missing parameters"))
        return
      }
      val noteRepo = bridge.getNoteRepository()
      if (noteRepo.addSublink(noteId, linkId)) {
        bridge.callback(callbackId, bridge.success(emptyMap<String, Any>()))
      } else {
        bridge.callback(callbackId, bridge.failed("Add failed"))
      }
    } catch (e: Exception) {
      Logger2.e(e, "addSublink error")
      bridge.callback(callbackId, bridge.failed("Add failed"))
    }
  }

  suspend fun onChangeFavorited() {
    try {
      val noteId = params.getString("noteId")
      if (noteId.isEmpty()) {
        bridge.callback(callbackId, bridge.failed("Missing noteId parameter"))
        return
      }
      // The has check is needed because optBoolean returns false for a missing key, and without it
      // a request that omits the flag would clear the favorite.
      if (!params.has("isFavorited")) {
        bridge.callback(callbackId, bridge.failed("Missing favorite status parameter"))
        return
      }
      val isFavorited = params.optBoolean("isFavorited")
      val noteRepo = bridge.getNoteRepository()
      val updatedNote = noteRepo.setFavorite(noteId, isFavorited)
      // A null return from setFavorite is treated as a note that does not exist.
      if (updatedNote != null) {
        bridge.callback(callbackId, bridge.success(emptyMap<String, Any>()))
      } else {
        bridge.callback(callbackId, bridge.failed("Note not found"))
      }
    } catch (e: Exception) {
      Logger2.e(e, "onChangeFavorited error")
      bridge.callback(callbackId, bridge.failed("Operation failed"))
    }
  }

  suspend fun onCreateNote() {
    try {
      // When the key is absent, the title falls back to the localized R.string.untitled.
      val title = params.optString("title", bridge.activity.getString(R.string.untitled))
      val noteRepo = bridge.getNoteRepository()
      // The item is created with createCollection, and its id is returned under "noteId".
      val id = noteRepo.createCollection(title)
      bridge.callback(callbackId, bridge.success(mapOf("noteId" to id)))
    } catch (e: Exception) {
      Logger2.e(e, "onCreateNote error")
      bridge.callback(callbackId, bridge.failed("Create failed"))
    }
  }

  suspend fun onDelete() {
    try {
      val noteId = params.getString("noteId")
      val noteRepo = bridge.getNoteRepository()
      // The content is deleted before any navigation. A throw here skips navigateToStart and
      // replies "Delete failed".
      noteRepo.deleteNoteContent(noteId)
      // The success reply is sent from the navigateToStart lambda, so the caller hears back only
      // when that lambda runs.
      bridge.activity.navigateToStart {
        bridge.callback(callbackId, bridge.success(emptyMap<String, Any>()))
      }
    } catch (e: Exception) {
      Logger2.e(e, "onDelete error")
      bridge.callback(callbackId, bridge.failed("Delete failed"))
    }
  }

  suspend fun deleteInlink() {
    try {
      val noteId = params.getString("noteId")
      val linkId = params.optString("linkId", "")
      if (noteId.isEmpty() || linkId.isEmpty()) {
        bridge.callback(callbackId, bridge.failed("Missing parameters"))
        return
      }
      val noteRepo = bridge.getNoteRepository()
      // A false result and a thrown exception both reply "Delete failed".
      if (noteRepo.deleteInlink(noteId, linkId)) {
        bridge.callback(callbackId, bridge.success(emptyMap<String, Any>()))
      } else {
        bridge.callback(callbackId, bridge.failed("Delete failed"))
      }
    } catch (e: Exception) {
      Logger2.e(e, "deleteInlink error")
      bridge.callback(callbackId, bridge.failed("Delete failed"))
    }
  }

  suspend fun deleteSublink() {
    try {
      val noteId = params.getString("noteId")
      val linkId = params.optString("linkId", "")
      if (noteId.isEmpty() || linkId.isEmpty()) {
        bridge.callback(callbackId, bridge.failed("Missing parameters"))
        return
      }
      val noteRepo = bridge.getNoteRepository()
      // Same contract as deleteInlink: a false result and an exception give the same failure text.
      if (noteRepo.deleteSublink(noteId, linkId)) {
        bridge.callback(callbackId, bridge.success(emptyMap<String, Any>()))
      } else {
        bridge.callback(callbackId, bridge.failed("Delete failed"))
      }
    } catch (e: Exception) {
      Logger2.e(e, "deleteSublink error")
      bridge.callback(callbackId, bridge.failed("Delete failed"))
    }
  }

  suspend fun getAddedCollections() {
    try {
      val noteId = params.getString("noteId")
      val noteRepo = bridge.getNoteRepository()
      // Each collection is turned into a JS-friendly map by bridge.toJsMap before it is sent.
      val collections = noteRepo.getCollectionsOf(noteId)
      val formatted = collections.map { bridge.toJsMap(it) }
      bridge.callback(callbackId, bridge.success(mapOf("data" to formatted)))
    } catch (e: Exception) {
      Logger2.e(e, "getAddedCollections error")
      bridge.callback(callbackId, bridge.failed("Query failed"))
    }
  }

  suspend fun getCollections() {
    try {
      val searchTerm = params.optString("query", "")
      // A blank or missing query gets an empty page with zero counts and never touches the
      // repository.
      if (searchTerm.isEmpty()) {
        bridge.callback(callbackId, bridge.success(mapOf(
          "data" to emptyList<Any>(),
          "meta" to mapOf("total" to 0, "pageSize" to 0)
        )))
        return
      }
      val typeFilters = listOf("Note", "Collection")
      val noteRepo = bridge.getNoteRepository()
      // The search always asks for page 1 with 50 results, limited to the "Note" and "Collection"
      // types.
      val result = noteRepo.searchNotes(1, 50, searchTerm, typeFilters)
      val formatted = result.map { bridge.toJsMap(it) }
      bridge.callback(callbackId, bridge.success(mapOf(
        "data" to formatted,
        "meta" to mapOf("total" to result.size, "pageSize" to result.size)
      )))
    } catch (e: Exception) {
      Logger2.e(e, "getCollections error")
      bridge.callback(callbackId, bridge.failed("Query failed"))
    }
  }

  /**
   * Same early validation as getSublinks: an absent noteId throws into the catch, while an empty
   * one gets "Missing noteId parameter".
   */
  suspend fun getInlinks() {
    try {
      val noteId = params.getString("noteId")
      if (noteId.isEmpty()) {
        bridge.callback(callbackId, bridge.failed("Missing noteId parameter"))
        return
      }
      val noteRepo = bridge.getNoteRepository()
      val inlinks = noteRepo.getInlinks(noteId)
      val formatted = inlinks.map { bridge.toJsMap(it) }
      bridge.callback(callbackId, bridge.success(mapOf("data" to formatted)))
    } catch (e: Exception) {
      Logger2.e(e, "getInlinks error")
      bridge.callback(callbackId, bridge.failed("Query failed"))
    }
  }

  suspend fun onSummarize() {
    try {
      val noteId = params.getString("noteId")
      val noteRepo = bridge.getNoteRepository()
      val noteItem = noteRepo.getNoteItemById(noteId)
      if (noteItem == null) {
        // The extra 404 argument goes with the failure, so the caller can tell a missing note
        // apart from the generic "Summarize failed".
        bridge.callback(callbackId, bridge.failed("Note not found", 404))
        return
      }
      // The reply depends only on whether getNoteItemById found the note, and its payload is
      // empty.
      bridge.callback(callbackId, bridge.success(emptyMap<String, Any>()))
    } catch (e: Exception) {
      Logger2.e(e, "onSummarize error")
      bridge.callback(callbackId, bridge.failed("Summarize failed"))
    }
  }
}
