/*
 * The sheet that asks, once a recording is stopped from the bottom bar, how to save it: with smart
 * correction, without it, or deciding later. It shows the finish page in a RecordingSetupWebView
 * (the screen builds it with receive and showFallback as its callbacks); when the page can't be
 * shown it falls back to a plain list of the three choices. The screen reads the choice through
 * getResult when the sheet is dismissed: SKIP when it was closed without one.
 */
package unnamed;

import ai.brironex.MainActivity;
import ai.brironex.R;

import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import org.json.JSONObject;

public final class RecordingFinish extends ContainerSheetDialog {
    public RecordingSetupWebView webView;
    public SessionStateResult choice;
    public boolean ready;
    public boolean dismissed;

    public RecordingFinish(MainActivity activity) {
        super(activity);
    }

    public SessionStateResult getResult() {
        return choice != null ? choice : SessionStateResult.SKIP;
    }

    @Override
    public void dismiss() {
        dismissed = true;
        super.dismiss();
    }

    /** Opens the sheet fully and loads the page, when there is one. */
    public void onShown() {
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        if (webView != null) {
            webView.load();
        }
    }

    /**
     * A message from the finish page. Messages are ignored once the page is gone, the sheet is
     * dismissed or a choice is made; "finish" and "close" count only after "ready".
     */
    public void receive(JSONObject payload) {
        if (webView == null || dismissed || choice != null) {
            return;
        }
        switch (payload.optString("action")) {
            case "finish": {
                if (!ready) {
                    break;
                }
                SessionStateResult match = null;
                for (SessionStateResult candidate : SessionStateResult.getEntries()) {
                    if (candidate.code.equals(payload.optString("choice"))) {
                        match = candidate;
                        break;
                    }
                }
                if (match == null) {
                    Logger4.INSTANCE.w("Unknown recording finish choice");
                    break;
                }
                choice = match;
                dismiss();
                break;
            }
            case "resize": {
                // Heights of zero or below are ignored, and the page's height is capped at 600.
                int height = payload.optInt("height");
                if (height > 0) {
                    requestedHeight = dpToPx(Math.min(height, 600));
                    ContainerSheetDialog.applyInsets(this);
                }
                break;
            }
            case "close":
                if (ready) {
                    choice = SessionStateResult.SKIP;
                    dismiss();
                }
                break;
            case "ready":
                ready = true;
                break;
            default:
                break;
        }
    }

    /**
     * The finish page is unavailable: while a page is still held and nothing is chosen, it is
     * released and a list of the three choices, under a title, takes its place.
     */
    public void showFallback() {
        RecordingSetupWebView page = webView;
        if (page == null || dismissed || choice != null) {
            return;
        }
        Logger4.INSTANCE.w("Recording finish web page unavailable");
        webView = null;
        page.release();
        ListView listView = new ListView(getContext());
        TextView title = new TextView(getContext());
        title.setText(R.string.recording_finish_title);
        title.setTextAppearance(android.R.style.TextAppearance_Material_Title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_message));
        title.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(12));
        // The title is a header that can't be chosen, so the choices sit at positions 1 to 3.
        listView.addHeaderView(title, null, false);
        ArrayList<String> labels = new ArrayList<>();
        for (int label : new int[]{R.string.recording_finish_with_correction, R.string.recording_finish_no_correction, R.string.recording_finish_later}) {
            labels.add(getContext().getString(label));
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new PickerItemClickListener(this));
        setContentSheetView(-2, listView);
    }
}
