/*
 * Lazily supplies values read from the editor host's launch intent, chosen by kind: a content-page
 * state, the note id, the entry route, or a follow-up query bundle.
 */
package unnamed;
import kotlin.Result.Failure;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class ExtrasSupplier implements Function0 {
    public final int kind;
    public final NoteEditorHost activity;

    public ExtrasSupplier(NoteEditorHost editorViewModelHost, int kind) {
        this.kind = kind;
        this.activity = editorViewModelHost;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                {
                    // contentPage is true only when the page name is "knowledge-detail" and the
                    // knowledge_detail JSON has content_page set to true. A missing extra,
                    // malformed JSON or a missing key all give false.
                    boolean isKnowledgeDetail = ObjectUtils.areEqual(this.activity.getPageName(), "knowledge-detail");
                    boolean contentPage = false;
                    if (isKnowledgeDetail) {
                        String detailJson = this.activity.intent.getStringExtra("knowledge_detail");
                        boolean enabled;
                        if (detailJson != null) {
                            Object parsed;
                            try {
                                parsed = new JSONObject(detailJson).optBoolean("content_page", false);
                            } catch (Throwable th) {
                                // A parse error is captured as a Failure instead of being thrown,
                                // then mapped to null below, which yields false.
                                parsed = new Failure(th);
                            }
                            Boolean bool = (Boolean) (parsed instanceof Failure ? null : parsed);
                            if (bool != null) {
                                enabled = bool;
                            } else {
                                enabled = false;
                            }
                        } else {
                            enabled = false;
                        }
                        if (enabled) {
                            contentPage = true;
                        }
                    }
                    return new ContentPageState(contentPage);
                }
            case 1:
                {
                    String stringExtra = this.activity.intent.getStringExtra("extra_note_id");
                    // A missing id becomes the empty string rather than null.
                    return stringExtra == null ? "" : stringExtra;
                }
            case 2:
                {
                    String stringExtra = this.activity.intent.getStringExtra("extra_entry_route");
                    // Defaults to "editor" when the route extra is absent.
                    return stringExtra == null ? "editor" : stringExtra;
                }
            default:
                // May return null; no default bundle is supplied.
                return this.activity.intent.getBundleExtra("upload_followup_query");
        }
    }
}
