/*
 * Holds a fixed table of argument schemas for named bridge methods and checks a JSON argument
 * object against the schema for its method. The static block builds the table once from name and
 * schema pairs. validateArgs looks up the method, rejects any field the schema does not list,
 * checks each listed field for presence and type, and then applies the onNavigate rule that
 * exactly one of its two fields is given. A null result means the arguments passed; otherwise the
 * returned string names the first problem found.
 */
package unnamed;
import kotlin.collections.MapsKt;
import kotlin.Pair;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only static members are shown; the table is filled by the static initializer when the class
 * loads, before validateArgs can run.
 */
public abstract class BridgeSchemas {
    // Maps each bridge method name to its argument schema (field name -> type; a leading "!" marks a required field).
    public static final Map schemas;

    static {
        // Each pair is a method name and either a map of field name to type tag or
        // EmptyParams.INSTANCE. The tags used are number, object, string, id, mode, boolean,
        // array, order, route and navigation. For example, getSublinks may omit pageNumber but not
        // noteId, which is "!id".
        Pair[] entries = new Pair[]{
                new Pair("getCurrentNoteId", EmptyParams.INSTANCE),
                new Pair("getNoteDetail", Collections.singletonMap("noteId", "!id")),
                new Pair("getAppLanguage", EmptyParams.INSTANCE),
                new Pair("onSaveNote", MapsKt.mapOf(
                        new Pair("noteId", "!id"),
                        new Pair("title", "!string"),
                        new Pair("content", "!string"),
                        new Pair("textContent", "string"),
                        new Pair("subtitle", "string"),
                        new Pair("journalType", "string"),
                        new Pair("localPath", "string"),
                        new Pair("category", "string"),
                        new Pair("source", "string"),
                        new Pair("originalResourceId", "string"),
                        new Pair("originalResourcePath", "string"),
                        new Pair("originalResourceType", "string"),
                        new Pair("summary", "string"),
                        new Pair("parsedContent", "string"),
                        new Pair("referenceContent", "string"),
                        new Pair("processed", "boolean"),
                        new Pair("summaryBtnVisible", "boolean"),
                        new Pair("isFavorited", "boolean"),
                        new Pair("isPinned", "boolean"),
                        new Pair("createdAt", "number"),
                        new Pair("updatedAt", "number"),
                        new Pair("favoriteAt", "number"),
                        new Pair("startPos", "number"),
                        new Pair("endPos", "number"),
                        new Pair("subNoteTotalCount", "number"),
                        new Pair("subNotes", "array"),
                        new Pair("mentionedSubNotes", "array"),
                        new Pair("restrictions", "array"))),
                new Pair("getMDImageURL", MapsKt.mapOf(new Pair("noteId", "!id"), new Pair("filepath", "!id"))),
                new Pair("onDelete", Collections.singletonMap("noteId", "!id")),
                new Pair("onNavigate", MapsKt.mapOf(new Pair("to", "navigation"), new Pair("noteId", "id"))),
                new Pair("onWebContentReady", Collections.singletonMap("route", "!route")),
                new Pair("getKeyboardStatus", EmptyParams.INSTANCE),
                new Pair("chatHubConnect", EmptyParams.INSTANCE),
                new Pair("chatHubGetSessions", MapsKt.mapOf(new Pair("limit", "number"), new Pair("before", "id"))),
                new Pair("chatHubGetSession", Collections.singletonMap("session_id", "!id")),
                new Pair("chatHubGetMessages", MapsKt.mapOf(new Pair("session_id", "!id"), new Pair("include", "string"), new Pair("order", "order"), new Pair("limit", "number"), new Pair("before", "id"))),
                new Pair("chatHubSendMessage", MapsKt.mapOf(new Pair("session_id", "id"), new Pair("content", "!string"), new Pair("attachments", "array"), new Pair("mode", "mode"), new Pair("model", "object"))),
                new Pair("chatHubUpdateSession", MapsKt.mapOf(new Pair("session_id", "!id"), new Pair("title", "!id"))),
                new Pair("chatHubDeleteSession", Collections.singletonMap("session_id", "!id")),
                new Pair("chatHubGetActiveModels", EmptyParams.INSTANCE),
                new Pair("chatHubGetDevices", EmptyParams.INSTANCE),
                new Pair("chatHubGetDesktopBinding", EmptyParams.INSTANCE),
                new Pair("chatHubGetBufferedEvents", EmptyParams.INSTANCE),
                new Pair("chatHubSetDesktopBinding", Collections.singletonMap("desktop_device_id", "!id")),
                new Pair("chatHubUploadAttachment", MapsKt.mapOf(new Pair("data", "!id"), new Pair("name", "!id"), new Pair("kind", "!id"), new Pair("mime_type", "string"), new Pair("session_id", "id"))),
                new Pair("chatHubGetAttachmentDownloadUrl", Collections.singletonMap("attachment_id", "!id")),
                new Pair("chatHubResolveCitationSource", MapsKt.mapOf(new Pair("session_id", "!id"), new Pair("message_id", "!id"), new Pair("citation_id", "!id"))),
                new Pair("downloadFile", MapsKt.mapOf(new Pair("url", "!id"), new Pair("fileName", "string"), new Pair("mimeType", "string"))),
                new Pair("onOpenLink", Collections.singletonMap("url", "!id")),
                new Pair("onCreateNote", Collections.singletonMap("title", "string")),
                new Pair("getCollections", Collections.singletonMap("query", "string")),
                new Pair("getAddedCollections", Collections.singletonMap("noteId", "!id")),
                new Pair("onChangeFavorited", MapsKt.mapOf(new Pair("noteId", "!id"), new Pair("isFavorited", "!boolean"))),
                new Pair("onChangeProcessed", MapsKt.mapOf(new Pair("noteId", "!id"), new Pair("processed", "!boolean"))),
                new Pair("onSummarize", Collections.singletonMap("noteId", "!id")),
                new Pair("uploadImage", MapsKt.mapOf(new Pair("noteId", "!id"), new Pair("data", "!id"))),
                new Pair("getNotes", MapsKt.mapOf(
                        new Pair("title", "string"),
                        new Pair("category", "array"),
                        new Pair("source", "array"),
                        new Pair("journalType", "string"),
                        new Pair("isCollection", "boolean"),
                        new Pair("orderBy", "string"),
                        new Pair("orderType", "string"),
                        new Pair("pageNumber", "number"),
                        new Pair("pageSize", "number"))),
                new Pair("getSublinks", MapsKt.mapOf(new Pair("noteId", "!id"), new Pair("pageNumber", "number"), new Pair("pageSize", "number"))),
                new Pair("getInlinks", Collections.singletonMap("noteId", "!id")),
                new Pair("chatHubDisconnect", EmptyParams.INSTANCE),
                new Pair("chatHubGetStatus", EmptyParams.INSTANCE),
                new Pair("chatHubDeleteMessage", Collections.singletonMap("message_id", "!id")),
                new Pair("chatHubCancelRequest", Collections.singletonMap("request_id", "!id")),
                new Pair("addSublink", MapsKt.mapOf(new Pair("noteId", "!id"), new Pair("linkId", "!id"))),
                new Pair("deleteSublink", MapsKt.mapOf(new Pair("noteId", "!id"), new Pair("linkId", "!id"))),
                new Pair("addInlink", MapsKt.mapOf(new Pair("noteId", "!id"), new Pair("linkId", "!id"))),
                new Pair("deleteInlink", MapsKt.mapOf(new Pair("noteId", "!id"), new Pair("linkId", "!id"))),
                new Pair("addNoteToCollection", MapsKt.mapOf(new Pair("noteId", "!id"), new Pair("collectionId", "!id"))),
                new Pair("removeNoteFromCollection", MapsKt.mapOf(new Pair("noteId", "!id"), new Pair("collectionId", "!id"))),
                new Pair("chatHubLogLifecycle", MapsKt.mapOf(new Pair("event", "!id"), new Pair("page_id", "!id"), new Pair("session_id", "id"), new Pair("request_id", "id"), new Pair("client_request_id", "id"), new Pair("status", "string"), new Pair("reason", "string"), new Pair("busy", "boolean"), new Pair("count", "number"))),
                new Pair("chatHubResolveArtifactSource", MapsKt.mapOf(new Pair("session_id", "!id"), new Pair("message_id", "!id"), new Pair("artifact_id", "!id"), new Pair("title", "string"))),
                new Pair("chatHubGetCachedArtifactSource", MapsKt.mapOf(new Pair("session_id", "!id"), new Pair("message_id", "!id"), new Pair("artifact_id", "!id"), new Pair("title", "string"))),
                new Pair("openChatArtifact", MapsKt.mapOf(new Pair("session_id", "!id"), new Pair("message_id", "!id"), new Pair("artifact_id", "!id"), new Pair("title", "string"))),
                new Pair("getCachedRecordingResults", Collections.singletonMap("upload_id", "!id")),
                new Pair("refreshRecordingResults", Collections.singletonMap("upload_id", "!id")),
                new Pair("searchLibrary", Collections.singletonMap("query", "!id")),
                new Pair("readLibrary", MapsKt.mapOf(new Pair("item_id", "!id"), new Pair("desktop_id", "!id"))),
                new Pair("getCachedLibrarySource", MapsKt.mapOf(new Pair("item_id", "!id"), new Pair("desktop_id", "!id")))
        };
        // Kotlin's mapOf keeps insertion order, so the table and each multi-field schema iterate
        // in the order written here, and that order decides which error is reported first when
        // several fields are wrong.
        schemas = MapsKt.mapOf(entries);
    }

    /**
     * Checking runs in three passes: unknown fields, then each schema field, then the onNavigate
     * cross-field rule. For example, {"noteId":"", "extra":1} against onDelete reports Unknown
     * field: extra rather than the blank id.
     */
    public static String validateArgs(String method, JSONObject args) {
        Map schema = (Map) schemas.get(method);
        // A method name missing from the table yields null, the same result as valid arguments,
        // and no field is checked.
        if (schema == null) {
            return null;
        }

        // Any key not declared in the schema fails at once; for example, getInlinks with
        // {"noteId":"a","pageSize":5} returns Unknown field: pageSize.
        Iterator<String> keys = args.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!schema.containsKey(key)) {
                return "Unknown field: " + key;
            }
        }

        Iterator entries = schema.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            String key = (String) entry.getKey();
            String type = (String) entry.getValue();
            // An absent optional field is skipped and an absent required one fails. A key holding
            // JSON null counts as present here, and the value opt returns for it is an instance of
            // none of the Number, String, Boolean, JSONObject or JSONArray types tested below.
            if (!args.has(key)) {
                if (StringChecks.startsWith(type, "!", false)) {
                    return "Missing field: " + key;
                }
            } else {
                Object value = args.opt(key);
                boolean valid;
                // Stripping the "!" lets required and optional fields share one type check, so
                // "!boolean" and "boolean" both reach the boolean case.
                switch (StringUtils2.removePrefix(type, "!")) {
                    // Any Number subtype passes, such as 3 or 2.5. NaN fails because every
                    // comparison with NaN is false, and an infinity fails because its absolute
                    // value exceeds Double.MAX_VALUE.
                    case "number":
                        // Rejects NaN and infinities
                        valid = value instanceof Number && Math.abs(((Number) value).doubleValue()) <= Double.MAX_VALUE;
                        break;
                    case "object":
                        valid = value instanceof JSONObject;
                        break;
                    case "string":
                        valid = value instanceof String;
                        break;
                    case "id":
                        // This check is stricter than string: "" and whitespace-only text such as
                        // "  " are rejected, while "abc" passes. Fields such as title in
                        // chatHubUpdateSession and url in downloadFile also use this tag, so they
                        // must be non-blank as well.
                        valid = value instanceof String && !StringUtils2.isBlank((CharSequence) value);
                        break;
                    case "mode":
                        // Membership uses equals, so only these exact lowercase strings pass, and
                        // "Fast" or a number fails.
                        valid = ListUtils.listOf(new String[]{"fast", "expert", "custom"}).contains(value);
                        break;
                    case "boolean":
                        valid = value instanceof Boolean;
                        break;
                    case "array":
                        valid = value instanceof JSONArray;
                        break;
                    case "order":
                        // Matching is case-sensitive, so "ASC" fails.
                        valid = ListUtils.listOf(new String[]{"asc", "desc"}).contains(value);
                        break;
                    case "route":
                        valid = ListUtils.listOf(new String[]{"editor", "chat"}).contains(value);
                        break;
                    case "navigation":
                        // The value may be a step of -1 or 1 or one of three fixed names. The
                        // steps are compared both as integers and as doubles because the JSON
                        // parser yields Integer for 1 but Double for 1.0. Values such as 0, 2 or
                        // "notes" fail.
                        valid = DirectoryChecker.areEqual(value, -1) || DirectoryChecker.areEqual(value, 1)
                                || DirectoryChecker.areEqual(value, -1.0) || DirectoryChecker.areEqual(value, 1.0)
                                || ListUtils.listOf(new String[]{"NOTES", "UNPROCESSED", "FAVORITES"}).contains(value);
                        break;
                    // This case is reached only for a type tag that none of the cases name, and it
                    // makes the field fail whenever it is supplied.
                    default:
                        valid = false;
                        break;
                }

                if (!valid) {
                    return "Invalid field: " + key;
                }
            }
        }

        // The schema marks both fields optional, so this rule adds the constraint the schema
        // cannot express: {} and {"to":1,"noteId":"n"} fail, while either field alone passes. It
        // runs last, so a type error in either field is reported first.
        if (method.equals("onNavigate") && args.has("to") == args.has("noteId")) {
            return "Provide exactly one of to or noteId";
        }
        return null;
    }
}
