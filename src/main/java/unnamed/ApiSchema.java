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
    * "number" (optional finite number). Several methods map to AnalyticsSource.ErrorMessages
    * instead of an inline map; whatever that map holds becomes their allowed field set. Because
    * unknown argument keys are rejected, adding a field a client sends means adding it here.
    */
   public static final Map methodSpecs = MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("getMobileUploadQueueSummary", AnalyticsSource.ErrorMessages),
      new ConnectionKey("beginDesktopUpload",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("upload_id", "!id"), new ConnectionKey("desktop_id", "!id"), new ConnectionKey("bound_desktop_id", "!id"),
            new ConnectionKey("name", "!id"), new ConnectionKey("size", "!number"), new ConnectionKey("mime_type", "string")})),
      new ConnectionKey("appendDesktopUpload",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("upload_id", "!id"), new ConnectionKey("data", "!id"), new ConnectionKey("offset", "!number")})),
      new ConnectionKey("finishDesktopUpload", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("upload_id", "!id"), new ConnectionKey("import_as_note", "boolean")})),
      new ConnectionKey("cancelDesktopUpload", Collections.singletonMap("upload_id", "!id")),
      new ConnectionKey(
         "setRemoteWebView",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("key", "!id"), new ConnectionKey("deviceId", "!id"), new ConnectionKey("view", "!id"),
            new ConnectionKey("id", "id"), new ConnectionKey("frame", "!object"), new ConnectionKey("visible", "!boolean"),
            new ConnectionKey("pickers", "object"), new ConnectionKey("workspaceChat", "object"), new ConnectionKey("hideComposer", "boolean"),
            new ConnectionKey("optimizeBeforeSend", "boolean"), new ConnectionKey("waitForContent", "boolean")})),
      new ConnectionKey("removeRemoteWebView", Collections.singletonMap("key", "!id")), new ConnectionKey("scrollRemoteWebViewToTop", Collections.singletonMap("key", "!id")),
      new ConnectionKey("setModalPresentation", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("presented", "!boolean"), new ConnectionKey("sheet", "boolean")})),
      new ConnectionKey("getCurrentNoteId", AnalyticsSource.ErrorMessages), new ConnectionKey("getNoteDetail", Collections.singletonMap("noteId", "!id")),
      new ConnectionKey("getAppLanguage", AnalyticsSource.ErrorMessages), new ConnectionKey("setAppLanguage", Collections.singletonMap("preference", "!string")),
      new ConnectionKey("wechatForwardingSettings", Collections.singletonMap("deviceId", "id")), new ConnectionKey("workspaceCardLayout", Collections.singletonMap("layout", "string")),
      new ConnectionKey("getUserInfo", AnalyticsSource.ErrorMessages),
      new ConnectionKey("showUserActionMenu", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("x", "!number"), new ConnectionKey("y", "!number"),
         new ConnectionKey("width", "!number"), new ConnectionKey("height", "!number")})),
      new ConnectionKey("onSaveNote",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("noteId", "!id"), new ConnectionKey("title", "!string"), new ConnectionKey("content", "!string"),
            new ConnectionKey("textContent", "string"), new ConnectionKey("subtitle", "string"), new ConnectionKey("journalType", "string"),
            new ConnectionKey("localPath", "string"), new ConnectionKey("category", "string"), new ConnectionKey("source", "string"),
            new ConnectionKey("originalResourceId", "string"), new ConnectionKey("originalResourcePath", "string"), new ConnectionKey("originalResourceType", "string"),
            new ConnectionKey("summary", "string"), new ConnectionKey("parsedContent", "string"), new ConnectionKey("referenceContent", "string"),
            new ConnectionKey("processed", "boolean"), new ConnectionKey("summaryBtnVisible", "boolean"), new ConnectionKey("isFavorited", "boolean"),
            new ConnectionKey("isPinned", "boolean"), new ConnectionKey("createdAt", "number"), new ConnectionKey("updatedAt", "number"),
            new ConnectionKey("favoriteAt", "number"), new ConnectionKey("startPos", "number"), new ConnectionKey("endPos", "number"),
            new ConnectionKey("subNoteTotalCount", "number"), new ConnectionKey("subNotes", "array"), new ConnectionKey("mentionedSubNotes", "array"),
            new ConnectionKey("restrictions", "array")})),
      new ConnectionKey("getMDImageURL", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("noteId", "!id"), new ConnectionKey("filepath", "!id")})),
      new ConnectionKey("onDelete", Collections.singletonMap("noteId", "!id")),
      new ConnectionKey("onNavigate", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("to", "navigation"), new ConnectionKey("noteId", "id"),
         new ConnectionKey("upload_id", "id"), new ConnectionKey("desktop_session_id", "id"), new ConnectionKey("url", "id"),
         new ConnectionKey("capture_action", "id"), new ConnectionKey("target_desktop_device_id", "id"), new ConnectionKey("target_folder_id", "id"),
         new ConnectionKey("category", "id")})),
      new ConnectionKey("onWebContentReady", Collections.singletonMap("route", "!route")), new ConnectionKey("getKeyboardStatus", AnalyticsSource.ErrorMessages),
      new ConnectionKey("chatHubConnect", AnalyticsSource.ErrorMessages),
      new ConnectionKey("chatHubGetSessions", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("limit", "number"), new ConnectionKey("before", "id")})),
      new ConnectionKey("chatHubGetSession", Collections.singletonMap("session_id", "!id")),
      new ConnectionKey("chatHubGetMessages", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("session_id", "!id"), new ConnectionKey("include", "string"),
         new ConnectionKey("order", "order"), new ConnectionKey("limit", "number"), new ConnectionKey("before", "id")})),
      new ConnectionKey("chatHubSendMessage",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("session_id", "id"), new ConnectionKey("request_id", "id"), new ConnectionKey("content", "!string"),
            new ConnectionKey("attachments", "array"), new ConnectionKey("mode", "mode"), new ConnectionKey("model", "object")})),
      new ConnectionKey("chatHubUpdateSession", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("session_id", "!id"), new ConnectionKey("title", "!id")})),
      new ConnectionKey("chatHubDeleteSession", Collections.singletonMap("session_id", "!id")), new ConnectionKey("chatHubGetActiveModels", AnalyticsSource.ErrorMessages),
      new ConnectionKey("chatHubGetDevices", AnalyticsSource.ErrorMessages), new ConnectionKey("chatHubGetDesktopBinding", AnalyticsSource.ErrorMessages),
      new ConnectionKey("chatHubGetBufferedEvents", AnalyticsSource.ErrorMessages), new ConnectionKey("chatHubSetDesktopBinding", Collections.singletonMap("desktop_device_id", "!id")),
      new ConnectionKey(
         "chatHubUploadAttachment",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("data", "!id"), new ConnectionKey("upload_id", "id"), new ConnectionKey("desktop_id", "id"),
            new ConnectionKey("name", "!id"), new ConnectionKey("kind", "!id"), new ConnectionKey("mime_type", "string"), new ConnectionKey("session_id", "id")})),
      new ConnectionKey("chatHubOpenAttachment", Collections.singletonMap("attachment_id", "!id")),
      new ConnectionKey("chatHubGetAttachmentDownloadUrl", Collections.singletonMap("attachment_id", "!id")),
      new ConnectionKey(
         "chatHubResolveCitationSource",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("session_id", "!id"), new ConnectionKey("message_id", "!id"), new ConnectionKey("citation_id", "!id")})),
      new ConnectionKey("downloadFile",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("url", "!id"), new ConnectionKey("fileName", "string"),
            new ConnectionKey("mimeType", "string"), new ConnectionKey("requestId", "id")})),
      new ConnectionKey(
         "downloadDesktopFile",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("desktop_id", "!string"), new ConnectionKey("path", "!string"),
            new ConnectionKey("bound_desktop_id", "string"), new ConnectionKey("location", "object")})),
      new ConnectionKey(
         "openDesktopFilePage",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("desktop_id", "!id"), new ConnectionKey("bound_desktop_id", "!id"), new ConnectionKey("path", "!id")})),
      new ConnectionKey("getRemoteAccessDesktops", Collections.singletonMap("bound_desktop_id", "!string")),
      new ConnectionKey("onOpenLink", Collections.singletonMap("url", "!id")),
      new ConnectionKey("onOpenInAppBrowser", Collections.singletonMap("url", "!id")), new ConnectionKey("openAuthSession", Collections.singletonMap("url", "!id")),
      new ConnectionKey("closeAuthSession", AnalyticsSource.ErrorMessages),
      new ConnectionKey("previewFile", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("data", "!id"), new ConnectionKey("name", "!id"), new ConnectionKey("mime_type", "string")})),
      new ConnectionKey("onCreateNote", Collections.singletonMap("title", "string")), new ConnectionKey("getCollections", Collections.singletonMap("query", "string")),
      new ConnectionKey("getAddedCollections", Collections.singletonMap("noteId", "!id")),
      new ConnectionKey("onChangeFavorited", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("noteId", "!id"), new ConnectionKey("isFavorited", "!boolean")})),
      new ConnectionKey("onChangeProcessed", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("noteId", "!id"), new ConnectionKey("processed", "!boolean")})),
      new ConnectionKey("onSummarize", Collections.singletonMap("noteId", "!id")),
      new ConnectionKey("uploadImage", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("noteId", "!id"), new ConnectionKey("data", "!id")})),
      new ConnectionKey("getNotes", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("title", "string"), new ConnectionKey("category", "array"),
         new ConnectionKey("source", "array"), new ConnectionKey("journalType", "string"), new ConnectionKey("isCollection", "boolean"),
         new ConnectionKey("orderBy", "string"), new ConnectionKey("orderType", "string"), new ConnectionKey("pageNumber", "number"),
         new ConnectionKey("pageSize", "number")})),
      new ConnectionKey("getSublinks",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("noteId", "!id"), new ConnectionKey("pageNumber", "number"), new ConnectionKey("pageSize", "number")})),
      new ConnectionKey("getInlinks", Collections.singletonMap("noteId", "!id")), new ConnectionKey("chatHubDisconnect", AnalyticsSource.ErrorMessages),
      new ConnectionKey("chatHubGetStatus", AnalyticsSource.ErrorMessages), new ConnectionKey("chatHubDeleteMessage", Collections.singletonMap("message_id", "!id")),
      new ConnectionKey("chatHubCancelRequest", Collections.singletonMap("request_id", "!id")), new ConnectionKey("chatHubResumeSession", Collections.singletonMap("session_id", "!id")),
      new ConnectionKey("addSublink", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("noteId", "!id"), new ConnectionKey("linkId", "!id")})),
      new ConnectionKey("deleteSublink", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("noteId", "!id"), new ConnectionKey("linkId", "!id")})),
      new ConnectionKey("addInlink", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("noteId", "!id"), new ConnectionKey("linkId", "!id")})),
      new ConnectionKey("deleteInlink", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("noteId", "!id"), new ConnectionKey("linkId", "!id")})),
      new ConnectionKey("addNoteToCollection", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("noteId", "!id"), new ConnectionKey("collectionId", "!id")})),
      new ConnectionKey("removeNoteFromCollection", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("noteId", "!id"), new ConnectionKey("collectionId", "!id")})),
      new ConnectionKey(
         "chatHubLogLifecycle",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("event", "!id"), new ConnectionKey("page_id", "!id"), new ConnectionKey("session_id", "id"),
            new ConnectionKey("request_id", "id"), new ConnectionKey("client_request_id", "id"), new ConnectionKey("status", "string"), new ConnectionKey("reason", "string"),
            new ConnectionKey("busy", "boolean"), new ConnectionKey("count", "number")})),
      new ConnectionKey(
         "chatHubResolveArtifactSource",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("session_id", "!id"), new ConnectionKey("message_id", "!id"), new ConnectionKey("artifact_id", "!id"),
            new ConnectionKey("title", "string")})),
      new ConnectionKey(
         "chatHubGetCachedArtifactSource",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("session_id", "!id"), new ConnectionKey("message_id", "!id"), new ConnectionKey("artifact_id", "!id"),
            new ConnectionKey("title", "string")})),
      new ConnectionKey(
         "openKnowledgeDetail",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("noteId", "!id"), new ConnectionKey("desktop_id", "!id"), new ConnectionKey("bound_desktop_id", "id"),
            new ConnectionKey("timeout_ms", "number"), new ConnectionKey("location", "object")})),
      new ConnectionKey(
         "showWorkspaceCardNotice",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("key", "!id"), new ConnectionKey("desktop_id", "!id"), new ConnectionKey("text", "string")})),
      new ConnectionKey("openUploadFollowupWorkspace", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("desktop_id", "!id"), new ConnectionKey("key", "!id")})),
      new ConnectionKey("uploadFollowupOriginal", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("desktop_id", "id"), new ConnectionKey("preview", "boolean")})),
      new ConnectionKey("retryUploadFollowup", Collections.singletonMap("capture_id", "!id")),
      new ConnectionKey("openChatArtifact",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("session_id", "!id"), new ConnectionKey("message_id", "!id"), new ConnectionKey("artifact_id", "!id"),
            new ConnectionKey("title", "string")})),
      new ConnectionKey("getCachedRecordingResults", Collections.singletonMap("upload_id", "!id")),
      new ConnectionKey("refreshRecordingResults", Collections.singletonMap("upload_id", "!id")), new ConnectionKey("searchLibrary", Collections.singletonMap("query", "!id")),
      new ConnectionKey("readLibrary", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("item_id", "!id"), new ConnectionKey("desktop_id", "!id")})),
      new ConnectionKey("getCachedLibrarySource", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("item_id", "!id"), new ConnectionKey("desktop_id", "!id")})),
      new ConnectionKey(
         "desktopRequest",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("body", "!object"), new ConnectionKey("desktop_id", "!string"), new ConnectionKey("timeout_ms", "number"),
            new ConnectionKey("bound_desktop_id", "string")})),
      new ConnectionKey("recordingAudio", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("action", "!id"), new ConnectionKey("position", "number")})),
      new ConnectionKey("listRemoteDesktopDevices", AnalyticsSource.ErrorMessages), new ConnectionKey("openRemoteDesktop", Collections.singletonMap("deviceId", "!id")),
      new ConnectionKey("connectRemoteDesktop", Collections.singletonMap("deviceId", "!id")), new ConnectionKey("closeRemoteDesktop", Collections.singletonMap("id", "!id")),
      new ConnectionKey("desktopAudio",
         MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("action", "!id"), new ConnectionKey("desktop_id", "string"), new ConnectionKey("bound_desktop_id", "id"),
            new ConnectionKey("path", "string"), new ConnectionKey("position", "number")}))});

   /**
    * Additional fields merged on top of a method's base table in validateArguments; an entry here
    * with the same field name as a base entry replaces its type, since it is put into the merged
    * map second.
    */
   public static final Map extraFieldSpecs = MapCapacity.mapOf(new ConnectionKey[] {
      new ConnectionKey("downloadDesktopFile", MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("pdf_preview_id", "id"), new ConnectionKey("pdf_share_url", "string")})),
      new ConnectionKey("openKnowledgeDetail", Collections.singletonMap("content_page", "boolean"))
   });

   static {
      // Runs after methodSpecs and extraFieldSpecs are set, since static initializers run in
      // textual order; every table is therefore filled before any static method of the class can
      // run.
      legacyMethodSpecs = MapCapacity.mapOf(new ConnectionKey[] {
         new ConnectionKey("listCachedOfficeOriginals", Collections.singletonMap("desktop_id", "!id")),
         new ConnectionKey(
            "viewOfficeOriginal",
            MapCapacity.mapOf(new ConnectionKey[] {new ConnectionKey("desktop_id", "!id"), new ConnectionKey("bound_desktop_id", "id"), new ConnectionKey("note_id", "id"),
               new ConnectionKey("request_id", "!id"), new ConnectionKey("source_desktop_id", "id"), new ConnectionKey("path", "id"), new ConnectionKey("location", "object"),
               new ConnectionKey("inline", "boolean")}))
      });
      // Only "new" may omit a non-blank id in setRemoteWebView, and "workbook" additionally needs
      // id equal to key; "workspace-resource" is the only view that accepts a workspaceChat
      // object.
      remoteViews = SetUtils.setOf(new String[] {"session", "new", "aapp", "workspace-resource", "changes", "workbook"});
      captureActions = SetUtils.setOf(new String[] {"mail", "calendar"});
      navigationTargets = ArrayUtils.listOf(
         new String[] {"NOTES", "UNPROCESSED", "FAVORITES", "MEETING_QA", "UPLOAD_QUEUE", "KNOWLEDGE_CATEGORY", "KNOWLEDGE_SEARCH", "CAPTURE_MENU", "NEW_NOTE", "ACCOUNT",
            "DESKTOP_CHAT", "COREMIO"}
      );
      routes = ArrayUtils.listOf(new String[] {"editor", "chat", "workspace", "knowledge", "remote-desktop", "connectors", "coremio", "settings", "upload-followup"});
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

      // With no extra entry for the method, the shared AnalyticsSource.ErrorMessages map is merged
      // in its place, so the merge below runs the same way for every method.
      Map extraSpecs = (Map)extraFieldSpecs.get(method);
      if (extraSpecs == null) {
         extraSpecs = AnalyticsSource.ErrorMessages;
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
            if (StringPrefixUtils.startsWith(type, "!", false)) {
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
                  valid = CollectionUtils.contains(ArrayUtils.listOf(new String[] {"fast", "expert", "custom"}), value);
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
                  valid = CollectionUtils.contains(ArrayUtils.listOf(new String[] {"asc", "desc"}), value);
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
      Iterator fields = ArrayUtils.listOf(new String[] {"x", "y", "width", "height"}).iterator();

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
      } while(ArrayUtils.listOf(new String[] {"x", "y"}).contains(field) || number.doubleValue() >= 0.0);

      return false;
   }
}
