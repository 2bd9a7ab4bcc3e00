/*
 * Dispatches values from several UI state flows onto the main activity, with the type fixed at
 * construction choosing which handler runs for every emitted value. Handlers update the recording
 * capsule, the note list adapter's items, playback, selection and sync state, the header fragment,
 * the highlight capture and toasts. Each handler casts the emitted value to the type that flow
 * carries, so a collector must only be attached to a flow of the matching kind. Every branch
 * returns the unit instance, and lookups of unset binding, adapter or capture fields go to
 * throwUninitialized.
 */
package unnamed;
import kotlin.Unit;
import kotlinx.coroutines.flow.FlowCollector;

import ai.brironex.MainActivity;
import ai.brironex.R;
import ai.brironex.data.model.NoteItem;
import ai.brironex.databinding.ActivityMainBinding;
import ai.brironex.ui.main.MainHeaderFragment;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.PopupWindow;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.coroutines.Continuation;

/**
 * One class serves every flow, and type selects the branch in emit; the activity reference is
 * shared by all branches and is read again on each emission.
 */
public final class UiStateCollector implements FlowCollector {
    public final int type;
    public final MainActivity activity;

    public UiStateCollector(MainActivity mainActivity, int type) {
        this.type = type;
        this.activity = mainActivity;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // Row index shared by the three list-walking branches; only one branch runs per call, so
        // it always starts at zero.
        int i = 0;
        int collectorType = this.type;
        MainActivity activity = this.activity;
        switch (collectorType) {
            case 0:
                kotlin.Pair triple = (kotlin.Pair) value;
                RecordingState recordingState = (RecordingState) triple.getFirst();
                long longValue = ((Number) triple.getSecond()).longValue();
                // Any state other than IDLE counts as recording, paused states included.
                boolean recording = recordingState != RecordingState.IDLE;
                ActivityMainBinding activityMainBinding = activity.binding;
                if (activityMainBinding == null) {
                    ObjectUtils.throwUninitialized("binding");
                    throw null;
                }
                // The capsule is shown (0) while recording and gone (8) otherwise; the record tab
                // is made invisible (4) rather than gone, so it keeps its layout space.
                activityMainBinding.recordingCapsule.setVisibility(recording ? 0 : 8);
                ActivityMainBinding activityMainBinding2 = activity.binding;
                if (activityMainBinding2 == null) {
                    ObjectUtils.throwUninitialized("binding");
                    throw null;
                }
                activityMainBinding2.tabRecord.setVisibility(recording ? 4 : 0);
                ActivityMainBinding activityMainBinding3 = activity.binding;
                if (activityMainBinding3 == null) {
                    ObjectUtils.throwUninitialized("binding");
                    throw null;
                }
                // Elapsed time is shown as minutes and seconds with no hour field: 125000 ms gives
                // 125 s and "02:05", and 3725000 ms gives "62:05".
                activityMainBinding3.recordingCapsuleTime.setText(String.format(Locale.US, "%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf((longValue / 1000) / 60), Long.valueOf((longValue / 1000) % 60)}, 2)));
                ActivityMainBinding activityMainBinding4 = activity.binding;
                if (activityMainBinding4 == null) {
                    ObjectUtils.throwUninitialized("binding");
                    throw null;
                }
                View view = activityMainBinding4.recordingCapsule;
                String string = activity.getString(R.string.recording_active);
                ActivityMainBinding activityMainBinding5 = activity.binding;
                if (activityMainBinding5 != null) {
                    // The description is built after setText, so it reads back the time just
                    // written, for example the recording string followed by " 02:05".
                    view.setContentDescription(string + " " + activityMainBinding5.recordingCapsuleTime.getText());
                    return Unit.INSTANCE;
                }
                ObjectUtils.throwUninitialized("binding");
                throw null;
            case 1:
                String event = (String) value;
                // The emitted string is not read; any event only triggers a user state refresh.
                activity.refreshUserState();
                return Unit.INSTANCE;
            case 2:
                List list = (List) value;
                NoteListAdapter noteListAdapter = activity.noteAdapter;
                if (noteListAdapter == null) {
                    ObjectUtils.throwUninitialized("noteAdapter");
                    throw null;
                }
                list.getClass();
                noteListAdapter.items = list;
                // Rebuilding after assigning items makes the adapter recompute its rows from the
                // new list.
                noteListAdapter.rebuildItems();
                MainHeaderFragment mainHeaderFragment = activity.headerFragment;
                if (mainHeaderFragment != null) {
                    // The header receives the total item count and the pending count from
                    // countPending; nothing is updated while there is no header fragment.
                    mainHeaderFragment.updateQueueHint(list.size(), NoteItemStats.summarize(list));
                }
                return Unit.INSTANCE;
            case 3:
                List list2 = (List) value;
                NoteListAdapter noteListAdapter2 = activity.noteAdapter;
                if (noteListAdapter2 == null) {
                    ObjectUtils.throwUninitialized("noteAdapter");
                    throw null;
                }
                list2.getClass();
                // Same path as the items branch, but it writes sourceItems and leaves the header
                // alone.
                noteListAdapter2.sourceItems = list2;
                noteListAdapter2.rebuildItems();
                return Unit.INSTANCE;
            case 4:
                int intValue = ((Number) value).intValue();
                activity.updateEmptyState(intValue);
                return Unit.INSTANCE;
            case 5:
                // Every playback change refreshes the rows of the note now playing and of the one
                // before it.
                NoteListAdapter noteListAdapter3 = activity.noteAdapter;
                if (noteListAdapter3 == null) {
                    ObjectUtils.throwUninitialized("noteAdapter");
                    throw null;
                }
                String currentNoteId = AudioPlaybackManager.currentNoteId;
                // The previous id is kept before the overwrite, so the rows for both the old and
                // the new playing note are refreshed.
                String previousNoteId = noteListAdapter3.pendingNoteId;
                noteListAdapter3.pendingNoteId = currentNoteId;
                Iterable<NoteTuple> iterable = noteListAdapter3.differ.getCurrentList();
                iterable.getClass();
                int nextIndex = 0;
                for (Object element : iterable) {
                    nextIndex++;
                    // Guards the int row counter against overflow on a list longer than
                    // Integer.MAX_VALUE.
                    if (i < 0) {
                        ArrayUtils.throwIndexOverflow();
                        throw null;
                    }
                    NoteTuple listItem = (NoteTuple) element;
                    NoteEvent noteEvent = listItem instanceof NoteEvent ? (NoteEvent) listItem : null;
                    if (noteEvent != null) {
                        NoteItem noteItem = noteEvent.item;
                        if (noteItem != null && (ObjectUtils.areEqual(noteItem.getNoteId(), currentNoteId) || ObjectUtils.areEqual(noteItem.getNoteId(), previousNoteId))) {
                            // The "playback_state" payload asks for a partial rebind of that row
                            // instead of a full one.
                            noteListAdapter3.notifyItemChanged(i, "playback_state");
                        }
                    }
                    i = nextIndex;
                }
                return Unit.INSTANCE;
            case 6:
                RecordingState recordingState2 = (RecordingState) value;
                NoteListAdapter noteListAdapter4 = activity.noteAdapter;
                if (noteListAdapter4 == null) {
                    ObjectUtils.throwUninitialized("noteAdapter");
                    throw null;
                }
                recordingState2.getClass();
                RecordingState recordingState3 = noteListAdapter4.loadState;
                RecordingState recordingState4 = RecordingState.IDLE;
                // Only the change between idle and active matters; moving between two non-idle
                // states changes neither flag.
                boolean wasActive = recordingState3 != recordingState4;
                boolean isActive = recordingState2 != recordingState4;
                noteListAdapter4.loadState = recordingState2;
                // Playback is stopped only on the step from idle into an active state, so
                // recording never starts over a playing note.
                if (isActive && !wasActive) {
                    MediaPlayer mediaPlayer = AudioPlaybackManager.player;
                    AudioPlaybackManager.release();
                }
                // A full refresh runs only when activity flips; repeated emissions of the same
                // state do no redraw.
                if (wasActive != isActive) {
                    noteListAdapter4.notifyDataSetChanged();
                }
                return Unit.INSTANCE;
            case 7:
                boolean booleanValue = ((Boolean) value).booleanValue();
                MainHeaderFragment mainHeaderFragment2 = activity.headerFragment;
                if (mainHeaderFragment2 != null) {
                    mainHeaderFragment2.setStatusIcon(booleanValue);
                }
                return Unit.INSTANCE;
            case 8:
                Set<String> set = (Set) value;
                NoteListAdapter noteListAdapter5 = activity.noteAdapter;
                if (noteListAdapter5 == null) {
                    ObjectUtils.throwUninitialized("noteAdapter");
                    throw null;
                }
                set.getClass();
                Set<String> set2 = noteListAdapter5.selection;
                noteListAdapter5.selection = set;
                noteListAdapter5.selectedIds = set;
                // The symmetric difference of the new and old selections: old {a, b} and new {b,
                // c} give {a, c}, so only rows whose selection changed are rebound.
                Set plus = kotlin.collections.SetsKt.plus(kotlin.collections.SetsKt.minus(set, set2), kotlin.collections.SetsKt.minus(set2, set));
                Iterable<NoteTuple> iterable2 = noteListAdapter5.differ.getCurrentList();
                iterable2.getClass();
                int nextIndex2 = 0;
                for (Object element : iterable2) {
                    nextIndex2++;
                    if (i < 0) {
                        ArrayUtils.throwIndexOverflow();
                        throw null;
                    }
                    NoteTuple listItem2 = (NoteTuple) element;
                    NoteEvent noteEvent2 = listItem2 instanceof NoteEvent ? (NoteEvent) listItem2 : null;
                    if (noteEvent2 != null) {
                        NoteItem noteItem2 = noteEvent2.item;
                        // Rows whose note id is missing from the changed set keep their current
                        // binding.
                        if (noteItem2 != null && plus.contains(noteItem2.getNoteId())) {
                            noteListAdapter5.notifyItemChanged(i, "sync_state");
                        }
                    }
                    i = nextIndex2;
                }
                return Unit.INSTANCE;
            case 9:
                Map<String, SyncState> map = (Map) value;
                NoteListAdapter noteListAdapter6 = activity.noteAdapter;
                if (noteListAdapter6 == null) {
                    ObjectUtils.throwUninitialized("noteAdapter");
                    throw null;
                }
                map.getClass();
                Map<String, SyncState> map2 = noteListAdapter6.sectionMap;
                noteListAdapter6.sectionMap = map;
                // The union of old and new keys is checked, so added and removed notes are
                // compared too; a missing key reads as null.
                Set plusAll = kotlin.collections.SetsKt.plus(map2.keySet(), map.keySet());
                LinkedHashSet linkedHashSet = new LinkedHashSet();
                for (Object key : plusAll) {
                    String noteId = (String) key;
                    // Only ids whose sync state differs are kept: old {a: X} and new {a: X, b: Y}
                    // give {b}.
                    if (!ObjectUtils.areEqual(map2.get(noteId), map.get(noteId))) {
                        linkedHashSet.add(key);
                    }
                }
                Iterable<NoteTuple> iterable3 = noteListAdapter6.differ.getCurrentList();
                iterable3.getClass();
                int nextIndex3 = 0;
                for (Object element : iterable3) {
                    nextIndex3++;
                    if (i < 0) {
                        ArrayUtils.throwIndexOverflow();
                        throw null;
                    }
                    NoteTuple listItem3 = (NoteTuple) element;
                    NoteEvent noteEvent3 = listItem3 instanceof NoteEvent ? (NoteEvent) listItem3 : null;
                    if (noteEvent3 != null) {
                        NoteItem noteItem3 = noteEvent3.item;
                        if (noteItem3 != null && linkedHashSet.contains(noteItem3.getNoteId())) {
                            noteListAdapter6.notifyItemChanged(i, "sync_state");
                        }
                    }
                    i = nextIndex3;
                }
                return Unit.INSTANCE;
            case 10:
                RecordingState recordingState5 = (RecordingState) value;
                HighlightContext highlightContext = activity.meetingHighlightsCapture;
                if (highlightContext == null) {
                    ObjectUtils.throwUninitialized("meetingHighlightsCapture");
                    throw null;
                }
                HighlightRequest highlightRequest = highlightContext.getRequest();
                // An open highlight request that isValid no longer accepts is dismissed before the
                // flush; the emitted state itself is not read.
                if (highlightRequest != null && !highlightContext.isStillValid(highlightRequest)) {
                    highlightContext.dismiss();
                }
                // The flush runs on every emission, whether or not a request was dismissed.
                highlightContext.flush();
                return Unit.INSTANCE;
            default:
                int messageRes = ((Number) value).intValue();
                // The value is a string resource id; the clipboard message gets a success toast,
                // and any other id gets a warning shown for 2500 ms.
                if (messageRes == R.string.copied_to_clipboard) {
                    PopupWindow popupWindow = ToastUtils.currentToast;
                    String message = activity.getString(messageRes);
                    message.getClass();
                    ToastUtils.showSuccessToast(activity, message);
                } else {
                    PopupWindow popupWindow2 = ToastUtils.currentToast;
                    String message2 = activity.getString(messageRes);
                    message2.getClass();
                    ToastUtils.showWarningToastFor(activity, message2, 2500L);
                }
                return Unit.INSTANCE;
        }
    }
}
