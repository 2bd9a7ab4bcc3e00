/*
 * Validates the JSON arguments of named calls against fixed per-method field tables, returning
 * null for an accepted call and a short error message for the first problem found. Each method
 * name maps to a table of field specs whose strings name a base type, with a leading "!" for
 * required fields. validateArguments merges a method's base specs with any extra specs, rejects
 * unknown argument keys, checks each spec's presence and type in table order, then applies
 * cross-field rules for viewOfficeOriginal, setRemoteWebView and onNavigate. isValidFrame serves
 * the frame checks, and the static sets and lists supply the allowed values of the enumerated
 * types.
 */
package unnamed;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holding only static members, so it acts as a holder for the schema tables
 * and the validation functions rather than something to instantiate.
 */
public abstract class ApiSchema {
   /**
    * Spec tables for methods kept apart from methodSpecs but treated the same way: isKnownMethod
    * accepts them and validateArguments falls back to them when a name is not in methodSpecs.
    */
   public static final Map legacyMethodSpecs;

   /**
    * Views accepted by setRemoteWebView; any other "view" string fails with "Invalid remote view"
    * even after it has passed the "!id" type check.
    */
   public static final Set remoteViews;

   /**
    * Values accepted for onNavigate's capture_action; such a value is only accepted together with
    * to set to CAPTURE_MENU.
    */
   public static final Set captureActions;

   /**
    * Named targets accepted by the "navigation" type, alongside the numeric values -1 and 1.
    */
   public static final List navigationTargets;

   /**
    * Values accepted by the "route" type, used for onWebContentReady's required route field;
    * matching is exact, so case or spacing differences fail.
    */
   public static final List routes;

   /**
    * Main table from method name to a field map; each ConnectionKey pairs a name with a value, and
    * each inner map pairs a field name with a spec such as "!id" (required non-blank string) or
    * "number" (optional finite number). Several methods map to Collections.emptyMap()
    * instead of an inline map; whatever that map holds becomes their allowed field set. Because
    * unknown argument keys are rejected, adding a field a client sends means adding it here.
    */
   public static final Map methodSpecs = MapsKt.mapOf(new Pair[] {new Pair("getMobileUploadQueueSummary", Collections.emptyMap()),
      new Pair("beginDesktopUpload",
         MapsKt.mapOf(new Pair[] {new Pair("upload_id", "!id"), new Pair("desktop_id", "!id"), new Pair("bound_desktop_id", "!id"),
            new Pair("name", "!id"), new Pair("size", "!number"), new Pair("mime_type", "string")})),
      new Pair("appendDesktopUpload",
         MapsKt.mapOf(new Pair[] {new Pair("upload_id", "!id"), new Pair("data", "!id"), new Pair("offset", "!number")})),
      new Pair("finishDesktopUpload", MapsKt.mapOf(new Pair[] {new Pair("upload_id", "!id"), new Pair("import_as_note", "boolean")})),
      new Pair("cancelDesktopUpload", Collections.singletonMap("upload_id", "!id")),
      new Pair(
         "setRemoteWebView",
         MapsKt.mapOf(new Pair[] {new Pair("key", "!id"), new Pair("deviceId", "!id"), new Pair("view", "!id"),
            new Pair("id", "id"), new Pair("frame", "!object"), new Pair("visible", "!boolean"),
            new Pair("pickers", "object"), new Pair("workspaceChat", "object"), new Pair("hideComposer", "boolean"),
            new Pair("optimizeBeforeSend", "boolean"), new Pair("waitForContent", "boolean")})),
      new Pair("removeRemoteWebView", Collections.singletonMap("key", "!id")), new Pair("scrollRemoteWebViewToTop", Collections.singletonMap("key", "!id")),
      new Pair("setModalPresentation", MapsKt.mapOf(new Pair[] {new Pair("presented", "!boolean"), new Pair("sheet", "boolean")})),
      new Pair("getCurrentNoteId", Collections.emptyMap()), new Pair("getNoteDetail", Collections.singletonMap("noteId", "!id")),
      new Pair("getAppLanguage", Collections.emptyMap()), new Pair("setAppLanguage", Collections.singletonMap("preference", "!string")),
      new Pair("wechatForwardingSettings", Collections.singletonMap("deviceId", "id")), new Pair("workspaceCardLayout", Collections.singletonMap("layout", "string")),
      new Pair("getUserInfo", Collections.emptyMap()),
      new Pair("showUserActionMenu", MapsKt.mapOf(new Pair[] {new Pair("x", "!number"), new Pair("y", "!number"),
         new Pair("width", "!number"), new Pair("height", "!number")})),
      new Pair("onSaveNote",
         MapsKt.mapOf(new Pair[] {new Pair("noteId", "!id"), new Pair("title", "!string"), new Pair("content", "!string"),
            new Pair("textContent", "string"), new Pair("subtitle", "string"), new Pair("journalType", "string"),
            new Pair("localPath", "string"), new Pair("category", "string"), new Pair("source", "string"),
            new Pair("originalResourceId", "string"), new Pair("originalResourcePath", "string"), new Pair("originalResourceType", "string"),
            new Pair("summary", "string"), new Pair("parsedContent", "string"), new Pair("referenceContent", "string"),
            new Pair("processed", "boolean"), new Pair("summaryBtnVisible", "boolean"), new Pair("isFavorited", "boolean"),
            new Pair("isPinned", "boolean"), new Pair("createdAt", "number"), new Pair("updatedAt", "number"),
            new Pair("favoriteAt", "number"), new Pair("startPos", "number"), new Pair("endPos", "number"),
            new Pair("subNoteTotalCount", "number"), new Pair("subNotes", "array"), new Pair("mentionedSubNotes", "array"),
            new Pair("restrictions", "array")})),
      new Pair("getMDImageURL", MapsKt.mapOf(new Pair[] {new Pair("noteId", "!id"), new Pair("filepath", "!id")})),
      new Pair("onDelete", Collections.singletonMap("noteId", "!id")),
      new Pair("onNavigate", MapsKt.mapOf(new Pair[] {new Pair("to", "navigation"), new Pair("noteId", "id"),
         new Pair("upload_id", "id"), new Pair("desktop_session_id", "id"), new Pair("url", "id"),
         new Pair("capture_action", "id"), new Pair("target_desktop_device_id", "id"), new Pair("target_folder_id", "id"),
         new Pair("category", "id")})),
      new Pair("onWebContentReady", Collections.singletonMap("route", "!route")), new Pair("getKeyboardStatus", Collections.emptyMap()),
      new Pair("chatHubConnect", Collections.emptyMap()),
      new Pair("chatHubGetSessions", MapsKt.mapOf(new Pair[] {new Pair("limit", "number"), new Pair("before", "id")})),
      new Pair("chatHubGetSession", Collections.singletonMap("session_id", "!id")),
      new Pair("chatHubGetMessages", MapsKt.mapOf(new Pair[] {new Pair("session_id", "!id"), new Pair("include", "string"),
         new Pair("order", "order"), new Pair("limit", "number"), new Pair("before", "id")})),
      new Pair("chatHubSendMessage",
         MapsKt.mapOf(new Pair[] {new Pair("session_id", "id"), new Pair("request_id", "id"), new Pair("content", "!string"),
            new Pair("attachments", "array"), new Pair("mode", "mode"), new Pair("model", "object"), new Pair("ask_scope", "object")})),
      new Pair("chatHubUpdateSession", MapsKt.mapOf(new Pair[] {new Pair("session_id", "!id"), new Pair("title", "!id")})),
      new Pair("chatHubDeleteSession", Collections.singletonMap("session_id", "!id")), new Pair("chatHubGetActiveModels", Collections.emptyMap()),
      new Pair("chatHubGetDevices", Collections.emptyMap()), new Pair("chatHubGetDesktopBinding", Collections.emptyMap()),
      new Pair("chatHubGetBufferedEvents", Collections.emptyMap()), new Pair("chatHubSetDesktopBinding", Collections.singletonMap("desktop_device_id", "!id")),
      new Pair(
         "chatHubUploadAttachment",
         MapsKt.mapOf(new Pair[] {new Pair("data", "!id"), new Pair("upload_id", "id"), new Pair("desktop_id", "id"),
            new Pair("name", "!id"), new Pair("kind", "!id"), new Pair("mime_type", "string"), new Pair("session_id", "id")})),
      new Pair("chatHubOpenAttachment", Collections.singletonMap("attachment_id", "!id")),
      new Pair("chatHubGetAttachmentDownloadUrl", Collections.singletonMap("attachment_id", "!id")),
      new Pair(
         "chatHubResolveCitationSource",
         MapsKt.mapOf(new Pair[] {new Pair("session_id", "!id"), new Pair("message_id", "!id"), new Pair("citation_id", "!id")})),
      new Pair("downloadFile",
         MapsKt.mapOf(new Pair[] {new Pair("url", "!id"), new Pair("fileName", "string"),
            new Pair("mimeType", "string"), new Pair("requestId", "id")})),
      new Pair(
         "downloadDesktopFile",
         MapsKt.mapOf(new Pair[] {new Pair("desktop_id", "!string"), new Pair("path", "!string"),
            new Pair("bound_desktop_id", "string"), new Pair("location", "object")})),
      new Pair(
         "openDesktopFilePage",
         MapsKt.mapOf(new Pair[] {new Pair("desktop_id", "!id"), new Pair("bound_desktop_id", "!id"), new Pair("path", "!id")})),
      new Pair("getRemoteAccessDesktops", Collections.singletonMap("bound_desktop_id", "!string")),
      new Pair("onOpenLink", Collections.singletonMap("url", "!id")),
      new Pair("onOpenInAppBrowser", Collections.singletonMap("url", "!id")), new Pair("openAuthSession", Collections.singletonMap("url", "!id")),
      new Pair("closeAuthSession", Collections.emptyMap()),
      new Pair("previewFile", MapsKt.mapOf(new Pair[] {new Pair("data", "!id"), new Pair("name", "!id"), new Pair("mime_type", "string")})),
      new Pair("onCreateNote", Collections.singletonMap("title", "string")), new Pair("getCollections", Collections.singletonMap("query", "string")),
      new Pair("getAddedCollections", Collections.singletonMap("noteId", "!id")),
      new Pair("onChangeFavorited", MapsKt.mapOf(new Pair[] {new Pair("noteId", "!id"), new Pair("isFavorited", "!boolean")})),
      new Pair("onChangeProcessed", MapsKt.mapOf(new Pair[] {new Pair("noteId", "!id"), new Pair("processed", "!boolean")})),
      new Pair("onSummarize", Collections.singletonMap("noteId", "!id")),
      new Pair("uploadImage", MapsKt.mapOf(new Pair[] {new Pair("noteId", "!id"), new Pair("data", "!id")})),
      new Pair("getNotes", MapsKt.mapOf(new Pair[] {new Pair("title", "string"), new Pair("category", "array"),
         new Pair("source", "array"), new Pair("journalType", "string"), new Pair("isCollection", "boolean"),
         new Pair("orderBy", "string"), new Pair("orderType", "string"), new Pair("pageNumber", "number"),
         new Pair("pageSize", "number")})),
      new Pair("getSublinks",
         MapsKt.mapOf(new Pair[] {new Pair("noteId", "!id"), new Pair("pageNumber", "number"), new Pair("pageSize", "number")})),
      new Pair("getInlinks", Collections.singletonMap("noteId", "!id")), new Pair("chatHubDisconnect", Collections.emptyMap()),
      new Pair("chatHubGetStatus", Collections.emptyMap()), new Pair("chatHubDeleteMessage", Collections.singletonMap("message_id", "!id")),
      new Pair("chatHubCancelRequest", Collections.singletonMap("request_id", "!id")), new Pair("chatHubResumeSession", Collections.singletonMap("session_id", "!id")),
      new Pair("addSublink", MapsKt.mapOf(new Pair[] {new Pair("noteId", "!id"), new Pair("linkId", "!id")})),
      new Pair("deleteSublink", MapsKt.mapOf(new Pair[] {new Pair("noteId", "!id"), new Pair("linkId", "!id")})),
      new Pair("addInlink", MapsKt.mapOf(new Pair[] {new Pair("noteId", "!id"), new Pair("linkId", "!id")})),
      new Pair("deleteInlink", MapsKt.mapOf(new Pair[] {new Pair("noteId", "!id"), new Pair("linkId", "!id")})),
      new Pair("addNoteToCollection", MapsKt.mapOf(new Pair[] {new Pair("noteId", "!id"), new Pair("collectionId", "!id")})),
      new Pair("removeNoteFromCollection", MapsKt.mapOf(new Pair[] {new Pair("noteId", "!id"), new Pair("collectionId", "!id")})),
      new Pair(
         "chatHubLogLifecycle",
         MapsKt.mapOf(new Pair[] {new Pair("event", "!id"), new Pair("page_id", "!id"), new Pair("session_id", "id"),
            new Pair("request_id", "id"), new Pair("client_request_id", "id"), new Pair("status", "string"), new Pair("reason", "string"),
            new Pair("busy", "boolean"), new Pair("count", "number")})),
      new Pair(
         "chatHubResolveArtifactSource",
         MapsKt.mapOf(new Pair[] {new Pair("session_id", "!id"), new Pair("message_id", "!id"), new Pair("artifact_id", "!id"),
            new Pair("title", "string")})),
      new Pair(
         "chatHubGetCachedArtifactSource",
         MapsKt.mapOf(new Pair[] {new Pair("session_id", "!id"), new Pair("message_id", "!id"), new Pair("artifact_id", "!id"),
            new Pair("title", "string")})),
      new Pair(
         "openKnowledgeDetail",
         MapsKt.mapOf(new Pair[] {new Pair("noteId", "!id"), new Pair("desktop_id", "!id"), new Pair("bound_desktop_id", "id"),
            new Pair("timeout_ms", "number"), new Pair("location", "object")})),
      new Pair(
         "showWorkspaceCardNotice",
         MapsKt.mapOf(new Pair[] {new Pair("key", "!id"), new Pair("desktop_id", "!id"), new Pair("text", "string")})),
      new Pair("openUploadFollowupWorkspace", MapsKt.mapOf(new Pair[] {new Pair("desktop_id", "!id"), new Pair("key", "!id")})),
      new Pair("uploadFollowupOriginal", MapsKt.mapOf(new Pair[] {new Pair("desktop_id", "id"), new Pair("preview", "boolean")})),
      new Pair("retryUploadFollowup", Collections.singletonMap("capture_id", "!id")),
      new Pair("openChatArtifact",
         MapsKt.mapOf(new Pair[] {new Pair("session_id", "!id"), new Pair("message_id", "!id"), new Pair("artifact_id", "!id"),
            new Pair("title", "string")})),
      new Pair("getCachedRecordingResults", Collections.singletonMap("upload_id", "!id")),
      new Pair("refreshRecordingResults", Collections.singletonMap("upload_id", "!id")), new Pair("searchLibrary", Collections.singletonMap("query", "!id")),
      new Pair("readLibrary", MapsKt.mapOf(new Pair[] {new Pair("item_id", "!id"), new Pair("desktop_id", "!id")})),
      new Pair("getCachedLibrarySource", MapsKt.mapOf(new Pair[] {new Pair("item_id", "!id"), new Pair("desktop_id", "!id")})),
      new Pair(
         "desktopRequest",
         MapsKt.mapOf(new Pair[] {new Pair("body", "!object"), new Pair("desktop_id", "!string"), new Pair("timeout_ms", "number"),
            new Pair("bound_desktop_id", "string")})),
      new Pair("recordingAudio", MapsKt.mapOf(new Pair[] {new Pair("action", "!id"), new Pair("position", "number")})),
      new Pair("listRemoteDesktopDevices", Collections.emptyMap()), new Pair("openRemoteDesktop", Collections.singletonMap("deviceId", "!id")),
      new Pair("connectRemoteDesktop", Collections.singletonMap("deviceId", "!id")), new Pair("closeRemoteDesktop", Collections.singletonMap("id", "!id")),
      new Pair("desktopAudio",
         MapsKt.mapOf(new Pair[] {new Pair("action", "!id"), new Pair("desktop_id", "string"), new Pair("bound_desktop_id", "id"),
            new Pair("path", "string"), new Pair("position", "number")}))});

   /**
    * Additional fields merged on top of a method's base table in validateArguments; an entry here
    * with the same field name as a base entry replaces its type, since it is put into the merged
    * map second.
    */
   public static final Map extraFieldSpecs = MapsKt.mapOf(new Pair[] {
      new Pair("downloadDesktopFile", MapsKt.mapOf(new Pair[] {new Pair("pdf_preview_id", "id"), new Pair("pdf_share_url", "string")})),
      new Pair("openKnowledgeDetail", Collections.singletonMap("content_page", "boolean"))
   });

   static {
      // Runs after methodSpecs and extraFieldSpecs are set, since static initializers run in
      // textual order; every table is therefore filled before any static method of the class can
      // run.
      legacyMethodSpecs = MapsKt.mapOf(new Pair[] {
         new Pair("listCachedOfficeOriginals", Collections.singletonMap("desktop_id", "!id")),
         new Pair(
            "viewOfficeOriginal",
            MapsKt.mapOf(new Pair[] {new Pair("desktop_id", "!id"), new Pair("bound_desktop_id", "id"), new Pair("note_id", "id"),
               new Pair("request_id", "!id"), new Pair("source_desktop_id", "id"), new Pair("path", "id"), new Pair("location", "object"),
               new Pair("inline", "boolean")}))
      });
      // Only "new" may omit a non-blank id in setRemoteWebView, and "workbook" additionally needs
      // id equal to key; "workspace-resource" is the only view that accepts a workspaceChat
      // object.
      remoteViews = SetsKt.setOf(new String[] {"session", "new", "aapp", "workspace-resource", "changes", "workbook"});
      captureActions = SetsKt.setOf(new String[] {"mail", "calendar"});
      navigationTargets = CollectionsKt.listOf(
         new String[] {"NOTES", "UNPROCESSED", "FAVORITES", "MEETING_QA", "UPLOAD_QUEUE", "KNOWLEDGE_CATEGORY", "KNOWLEDGE_SEARCH", "CAPTURE_MENU", "NEW_NOTE", "ACCOUNT",
            "DESKTOP_CHAT", "COREMIO"}
      );
      routes = CollectionsKt.listOf(new String[] {"editor", "chat", "workspace", "knowledge", "remote-desktop", "connectors", "coremio", "settings", "upload-followup"});
   }

   /**
    * Answers whether either table has the name. validateArguments returns null both for a valid
    * call and for an unknown method, so this check is what tells the two cases apart.
    */
   public static boolean isKnownMethod(String method) {
      return methodSpecs.containsKey(method) || legacyMethodSpecs.containsKey(method);
   }

   /**
    * Returns null when the arguments pass, otherwise the message for the first failure; checks run
    * in a fixed order, unknown keys, then missing or mistyped fields, then method-specific rules,
    * so a call with several problems always reports the earliest. The JSONException in the
    * signature is the one the getString and getJSONObject calls could throw; they only run after
    * the type checks have already required those fields.
    */
   public static String validateArguments(String method, JSONObject arguments) throws JSONException {
      // A name found in methodSpecs never consults legacyMethodSpecs, so a name present in both
      // uses only the methodSpecs entry.
      Map specs = (Map)methodSpecs.get(method);
      if (specs == null) {
         specs = (Map)legacyMethodSpecs.get(method);
         if (specs == null) {
            return null;
         }
      }

      // With no extra entry for the method, the shared Collections.emptyMap() map is merged
      // in its place, so the merge below runs the same way for every method.
      Map extraSpecs = (Map)extraFieldSpecs.get(method);
      if (extraSpecs == null) {
         extraSpecs = Collections.emptyMap();
      }

      // LinkedHashMap keeps insertion order, so fields are checked in table order with extra
      // fields last; this decides which error is reported when several fields are bad.
      Map mergedSpecs = new LinkedHashMap();
      mergedSpecs.putAll(specs);
      mergedSpecs.putAll(extraSpecs);
      // Every argument key must appear in the merged specs. For example, getNoteDetail called with
      // {"noteId":"n1","x":1} fails here with "Unknown field: x" before noteId is looked at.
      Iterator keys = arguments.keys();

      String key;
      while(keys.hasNext()) {
         key = (String)keys.next();
         if (!mergedSpecs.containsKey(key)) {
            return FormatHelper.concat("Unknown field: ", key);
         }
      }

      // Walks the specs rather than the arguments, so absent required fields are caught and absent
      // optional ones are skipped without a type check.
      Iterator entries = mergedSpecs.entrySet().iterator();

      while(entries.hasNext()) {
         Map.Entry entry = (Map.Entry)entries.next();
         key = (String)entry.getKey();
         String type = (String)entry.getValue();
         boolean valid = false;
         if (!arguments.has(key)) {
            // A leading "!" marks a required field
            if (StringsKt.startsWith(type, "!", false)) {
               return FormatHelper.concat("Missing field: ", key);
            }
         } else {
            // opt returns the stored value, which may be JSONObject.NULL for an explicit JSON
            // null; that object matches none of the type tests below, so an explicit null is
            // rejected even for an optional field.
            Object value = arguments.opt(key);
            String baseType = StringUtils2.removePrefix(type, "!");

            // A switch on hashCode followed by equals is how a string switch picks a branch; the
            // equals call guards against a different string sharing a hash. A base type matching
            // no case leaves valid false, so a misspelled spec makes every supplied value for that
            // field fail.
            switch(baseType.hashCode()) {
            case -1034364087:
               if (baseType.equals("number")) {
                  // Double.compare orders NaN above every number, so NaN as well as both
                  // infinities fail this bound, while finite values of any sign and size pass.
                  valid = value instanceof Number && Double.compare(Math.abs(((Number)value).doubleValue()), Double.MAX_VALUE) <= 0;
               }
               break;
            case -1023368385:
               if (baseType.equals("object")) {
                  valid = value instanceof JSONObject;
               }
               break;
            case -891985903:
               if (baseType.equals("string")) {
                  valid = value instanceof String;
               }
               break;
            case 3355:
               if (baseType.equals("id")) {
                  // An id must be a String that is not blank, so "" or "   " fails while a string
                  // field such as "title" accepts them; a JSON number is never an id.
                  valid = value instanceof String && !StringUtils2.isBlank((CharSequence)value);
               }
               break;
            case 3357091:
               if (baseType.equals("mode")) {
                  // The value must equal one of the three listed modes exactly; a non-string value
                  // cannot match.
                  valid = CollectionUtils.contains(CollectionsKt.listOf(new String[] {"fast", "expert", "custom"}), value);
               }
               break;
            case 64711720:
               if (baseType.equals("boolean")) {
                  valid = value instanceof Boolean;
               }
               break;
            case 93090393:
               if (baseType.equals("array")) {
                  valid = value instanceof JSONArray;
               }
               break;
            case 106006350:
               if (baseType.equals("order")) {
                  valid = CollectionUtils.contains(CollectionsKt.listOf(new String[] {"asc", "desc"}), value);
               }
               break;
            case 108704329:
               if (baseType.equals("route")) {
                  // Only onWebContentReady uses this type, and its route is required, so every
                  // such call must name one of the routes entries.
                  valid = CollectionUtils.contains(routes, value);
               }
               break;
            case 1862666772:
               // Navigation accepts -1 or 1 as well as a named target
               if (baseType.equals("navigation")) {
                  // The integer and double forms are both listed because a parsed JSON 1 and 1.0
                  // can arrive as different Number types that are not equal to each other.
                  valid = ObjectUtils.areEqual(value, -1) || ObjectUtils.areEqual(value, 1)
                     || ObjectUtils.areEqual(value, -1.0) || ObjectUtils.areEqual(value, 1.0)
                     || CollectionUtils.contains(navigationTargets, value);
               }
               break;
            default:
               break;
            }

            // Stops at the first mismatch; later fields are not examined.
            if (!valid) {
               return FormatHelper.concat("Invalid field: ", key);
            }
         }
      }

      // The three rules below only see arguments that already passed the type checks. For example
      // {"desktop_id":"d","request_id":"r","path":"p"} fails the first rule because path comes
      // without source_desktop_id.
      if (method.equals("viewOfficeOriginal")) {
         // Comparing the two presence flags fails when exactly one of source_desktop_id and path
         // is supplied; both or neither pass this rule.
         if (arguments.has("source_desktop_id") != arguments.has("path")) {
            return "Office original requires both source_desktop_id and path";
         }

         if (!arguments.has("note_id") && !arguments.has("path")) {
            return "Office original requires note_id or path";
         }

         // optBoolean yields false when inline is absent, so the note_id requirement only applies
         // when inline is true.
         if (arguments.optBoolean("inline") && !arguments.has("note_id")) {
            return "Inline workbook requires note_id";
         }
      }

      // view, key and frame are required fields whose types were already checked, which is why
      // getString and getJSONObject below can read them without finding them missing or of the
      // wrong type.
      if (method.equals("setRemoteWebView")) {
         String view = arguments.getString("view");
         if (!remoteViews.contains(view)) {
            return "Invalid remote view";
         }

         // optString gives an empty string when id is absent, so a missing id and a blank id both
         // fail for every view except "new".
         if (!ObjectUtils.areEqual(view, "new") && StringUtils2.isBlank((CharSequence)arguments.optString("id"))) {
            return "Invalid remote view";
         }

         // optString("id") cannot be blank here because the previous rule already required a
         // non-blank id for "workbook"; key must match it exactly.
         if (ObjectUtils.areEqual(view, "workbook") && !ObjectUtils.areEqual(arguments.getString("key"), arguments.optString("id"))) {
            return "Invalid workbook request";
         }

         // The intent is judged by the exact number of keys in the object, so any key beyond those
         // each kind allows makes it invalid.
         JSONObject chat = arguments.optJSONObject("workspaceChat");
         if (chat != null) {
            Object conversationValue = chat.opt("conversationId");
            String conversationId;
            if (conversationValue instanceof String) {
               conversationId = (String)conversationValue;
            } else {
               conversationId = null;
            }

            int size = chat.length();
            boolean mobile = ObjectUtils.areEqual(chat.opt("frame"), "mobile");
            Object kind = chat.opt("kind");
            boolean validIntent = false;
            if (ObjectUtils.areEqual(kind, "reply")) {
               // A reply is either {"kind":"reply"} alone (one key) or kind plus a non-blank
               // conversationId (two keys); with two keys where the second is something else,
               // conversationId is null and the reply fails.
               if (size == 1 || size == 2 && conversationId != null && !StringUtils2.isBlank(conversationId)) {
                  validIntent = true;
               }
            } else if (ObjectUtils.areEqual(kind, "open")) {
               // An open needs a non-blank conversationId, with two keys (kind, conversationId),
               // or three keys when the third is frame set to "mobile"; for example
               // {"kind":"open","conversationId":"c","frame":"mobile"} passes.
               if (conversationId != null && !StringUtils2.isBlank(conversationId) && (size == 2 || size == 3 && mobile)) {
                  validIntent = true;
               }
            } else if (ObjectUtils.areEqual(kind, "list") && size == 2 && mobile) {
               // A list carries no conversation: exactly kind plus frame "mobile", two keys.
               validIntent = true;
            }

            // Even a well-formed intent fails unless the view is "workspace-resource", and any
            // kind other than reply, open or list leaves validIntent false.
            if (!ObjectUtils.areEqual(view, "workspace-resource") || !validIntent) {
               return "Invalid workspace chat intent";
            }
         }

         // The frame rules run after the workspaceChat rules, so a request with both a bad intent
         // and a bad frame reports the intent.
         JSONObject frame = arguments.getJSONObject("frame");
         if (!isValidFrame(frame)) {
            return "Invalid remote view frame";
         }

         // clip is optional, but once present it must be an object meeting the same rules as
         // frame; a present non-object clip makes optJSONObject return null and fails.
         if (frame.has("clip")) {
            JSONObject clip = frame.optJSONObject("clip");
            if (clip == null || !isValidFrame(clip)) {
               return "Invalid remote view frame";
            }
         }
      }

      // Each onNavigate rule below comes as one link in an else-if chain, so only the first
      // failing rule is reported. Comparing "to equals MEETING_QA" with "upload_id present" fails
      // in both directions: MEETING_QA without upload_id, and upload_id with any other target.
      if (method.equals("onNavigate") && ObjectUtils.areEqual(arguments.optString("to"), "MEETING_QA") != arguments.has("upload_id")) {
         return "Meeting navigation requires upload_id";
      } else if (method.equals("onNavigate") && ObjectUtils.areEqual(arguments.optString("to"), "DESKTOP_CHAT") != arguments.has("desktop_session_id")) {
         // Same two-way pairing as above: DESKTOP_CHAT if and only if desktop_session_id is
         // present.
         return "Desktop chat navigation requires desktop_session_id";
      } else if (method.equals("onNavigate") && ObjectUtils.areEqual(arguments.optString("to"), "COREMIO") != arguments.has("url")) {
         // COREMIO if and only if url is present; url has type "id", so it is a non-blank string
         // at this point.
         return "Coremio navigation requires url";
      } else if (method.equals("onNavigate") && arguments.has("category") && !ObjectUtils.areEqual(arguments.optString("to"), "KNOWLEDGE_CATEGORY")) {
         // A category sent with any target other than KNOWLEDGE_CATEGORY gets this message, ahead
         // of the more general pairing rule that follows.
         return "Invalid knowledge category navigation";
      } else if (method.equals("onNavigate")
         && ObjectUtils.areEqual(arguments.optString("to"), "KNOWLEDGE_CATEGORY") != arguments.has("category")) {
         // After the previous rule, the only mismatch left is KNOWLEDGE_CATEGORY without a
         // category.
         return "Knowledge category navigation requires category";
      } else if (method.equals("onNavigate")
         && arguments.has("capture_action")
         && (
            !ObjectUtils.areEqual(arguments.optString("to"), "CAPTURE_MENU")
               || !captureActions.contains(arguments.getString("capture_action"))
         )) {
         // getString cannot fail here because capture_action already passed the "id" check; the
         // value must be in captureActions, and to must be CAPTURE_MENU.
         return "Invalid capture action";
      } else if (method.equals("onNavigate")
         && ObjectUtils.areEqual(arguments.optString("to"), "NEW_NOTE")
         && arguments.length() != 1) {
         // NEW_NOTE allows no other key: {"to":"NEW_NOTE"} passes, while adding noteId makes
         // length 2 and fails here.
         return "Unexpected new note navigation arguments";
      } else {
         // The upload-target rules only run once none of the chained rules above has fired.
         if (method.equals("onNavigate")) {
            // Either target id limits the call to the CAPTURE_MENU target.
            if (arguments.has("target_desktop_device_id") || arguments.has("target_folder_id")) {
               if (!ObjectUtils.areEqual(arguments.optString("to"), "CAPTURE_MENU")) {
                  return "Invalid upload target";
               }

               // A folder target needs a desktop device target and must not carry a
               // capture_action; for example {"to":"CAPTURE_MENU","target_folder_id":"f"} fails
               // for lacking target_desktop_device_id.
               if (arguments.has("target_folder_id") && (!arguments.has("target_desktop_device_id") || arguments.has("capture_action"))) {
                  return "A folder upload requires a desktop and file capture";
               }
            }
         }

         // Exactly one of to and noteId must be present: {} and a call with both fail,
         // {"noteId":"n1"} passes. This final rule applies to onNavigate only; every other method
         // that gets this far returns null.
         return method.equals("onNavigate") && arguments.has("to") == arguments.has("noteId")
            ? "Provide exactly one of to or noteId"
            : null;
      }
   }

   // Coordinates must be finite numbers; width and height must also be non-negative.
   public static final boolean isValidFrame(JSONObject frame) {
      // The loop returns true only after all four fields pass; extra keys in the frame object are
      // ignored.
      Iterator fields = CollectionsKt.listOf(new String[] {"x", "y", "width", "height"}).iterator();

      Object value;
      String field;
      Number number;
      // The loop condition carries the sign rule: x and y keep the loop going at any value, while
      // a negative width or height ends it and reaches the final return false. For example x=-5,
      // y=0, width=10, height=-1 fails at height.
      do {
         if (!fields.hasNext()) {
            return true;
         }

         field = (String)fields.next();
         value = frame.opt(field);
         if (value instanceof Number) {
            number = (Number)value;
         } else {
            number = null;
         }

         // A missing field or a non-number gives a null number and fails, as do NaN and
         // infinities, because Double.compare places them above Double.MAX_VALUE.
         if (number == null || Double.compare(Math.abs(number.doubleValue()), Double.MAX_VALUE) > 0) {
            return false;
         }
      } while(CollectionsKt.listOf(new String[] {"x", "y"}).contains(field) || number.doubleValue() >= 0.0);

      return false;
   }
}
