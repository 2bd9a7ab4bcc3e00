/*
 * Binds one note card in a RecyclerView list and drives its inline audio controls. bind draws a
 * non-interactive placeholder card for an item still tied to a recording, picked by its
 * RecordingState. bindAudio, bindDocumentIcon and bindSyncStatus refresh parts of a card for a
 * stored NoteItem. Playback lives in the shared static AudioPlayer, so togglePlayback and
 * bindAudio read and change the same player, note id and progress job for every card. The
 * adapter's mode gates playback, and its selectedIds and syncProgress feed the sync row.
 */
package unnamed;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import ai.brironex.data.model.NoteItem;
import ai.brironex.data.model.SyncStatus;
import ai.brironex.data.sync.SyncProgress;
import ai.brironex.data.sync.SyncProgressStage;
import ai.brironex.databinding.ItemNoteCardBinding;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class NoteViewHolder extends RecyclerView.ViewHolder {

    /**
     * View type reported for this holder, set to 0 in the static initializer.
     */
    public static final int VIEW_TYPE;

    static {
        VIEW_TYPE = 0;
    }

    public final NoteListAdapter adapter;
    public final ItemNoteCardBinding binding;
    /**
     * Item whose audio row bindAudio refreshes; bind sets it to null, and bindAudio then returns
     * without touching the audio views.
     */
    public NoteItem currentItem;
    /**
     * Per-card job that bind cancels first, so no earlier job keeps running against views that are
     * being rebound.
     */
    public JobHandle progressJob;

    public NoteViewHolder(NoteListAdapter adapter, ItemNoteCardBinding binding) {
        super(binding.getRoot());
        this.adapter = adapter;
        this.binding = binding;
        // Both audio controls share ControlClickListener, and the trailing 0 or 1 tells the two
        // instances apart; the seek bar gets its own listener.
        binding.cardNote.setOnClickListener(new CardClickListener(this, adapter, 0));
        binding.layoutAudioPlayer.setOnClickListener(new ControlClickListener(this, 0));
        binding.btnAudioPlayPause.setOnClickListener(new ControlClickListener(this, 1));
        binding.seekBarAudio.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
    }

    /**
     * Draws a placeholder card: card taps, swipe action layouts and all previews are turned off or
     * hidden, and the audio row is shown dimmed with only the idle label.
     */
    public final void bind(NoteUiModel item) {
        RecordingState state = item.state;
        this.currentItem = null;
        Job job = this.progressJob;
        if (job != null) {
            job.cancel(null);
        }
        ItemNoteCardBinding itemNoteCardBinding = this.binding;
        // Failed items are drawn fully opaque, and every other state is slightly faded.
        itemNoteCardBinding.rootLayout.setAlpha(state == RecordingState.Failed ? 1.0f : 0.92f);
        itemNoteCardBinding.cardNote.setTranslationX(0.0f);
        itemNoteCardBinding.cardNote.setClickable(false);
        itemNoteCardBinding.cardNote.setFocusable(false);
        itemNoteCardBinding.layoutDelete.setVisibility(8);
        itemNoteCardBinding.layoutFavorite.setVisibility(8);
        itemNoteCardBinding.layoutDeleteAction.setVisibility(8);
        itemNoteCardBinding.tvTitle.setText(item.title);
        itemNoteCardBinding.layoutContentPreview.setVisibility(8);
        itemNoteCardBinding.ivImagePreview.setVisibility(8);
        itemNoteCardBinding.layoutVideoPreview.setVisibility(8);
        itemNoteCardBinding.layoutDocumentPreview.setVisibility(8);
        itemNoteCardBinding.layoutAudioPlayer.setVisibility(0);
        itemNoteCardBinding.layoutAudioPlayer.setAlpha(0.55f);
        itemNoteCardBinding.btnAudioPlayPause.setImageResource(2131165358);
        itemNoteCardBinding.tvAudioDurationIdle.setVisibility(0);
        itemNoteCardBinding.seekBarAudio.setVisibility(8);
        itemNoteCardBinding.tvAudioDurationPlaying.setVisibility(8);
        TextView textView = itemNoteCardBinding.tvAudioDurationIdle;
        // Only ordinals 0 to 3 are mapped; any other state goes to Errors.unreachable and returns,
        // so the type, time and sync rows keep whatever the previous bind left.
        int syncStateOrdinal = state.ordinal();
        int idleTextRes;
        if (syncStateOrdinal == 0) {
            idleTextRes = 2131755402;
        } else if (syncStateOrdinal == 1) {
            idleTextRes = 2131755403;
        } else if (syncStateOrdinal == 2) {
            idleTextRes = 2131755404;
        } else if (syncStateOrdinal == 3) {
            idleTextRes = 2131755401;
        } else {
            Errors.unreachable();
            return;
        }
        textView.setText(idleTextRes);
        itemNoteCardBinding.ivTypeIcon.setImageResource(2131165420);
        itemNoteCardBinding.tvType.setText(2131755338);
        TextView textView2 = itemNoteCardBinding.tvTime;
        // Time uses the SHORT style with the first locale of the view's configuration rather than
        // the JVM default locale.
        textView2.setText(DateFormat.getTimeInstance(3, textView2.getResources().getConfiguration().getLocales().get(0))
                .format(new Date(item.timestamp)));
        itemNoteCardBinding.layoutSyncStatus.setVisibility(0);
        itemNoteCardBinding.layoutSyncStatus.setClickable(false);
        itemNoteCardBinding.layoutSyncStatus.setFocusable(false);
        Integer num = 2131165411;
        Integer num2 = 2131034944;
        ResourceTriple resourceTriple;
        // Ordinals 0 to 2 share the first icon and colour and differ only in text; ordinal 3 gets
        // its own icon, text and colour.
        switch (state.ordinal()) {
            case 0:
                resourceTriple = new ResourceTriple(num, 2131755407, num2);
                break;
            case 1:
                resourceTriple = new ResourceTriple(num, 2131755408, num2);
                break;
            case 2:
                resourceTriple = new ResourceTriple(num, 2131755450, num2);
                break;
            case 3:
                resourceTriple = new ResourceTriple(2131165407, 2131755406, 2131034940);
                break;
            default:
                Errors.unreachable();
                return;
        }
        int intValue = ((Number) resourceTriple.iconRes).intValue();
        int intValue2 = ((Number) resourceTriple.textRes).intValue();
        int intValue3 = ((Number) resourceTriple.colorRes).intValue();
        itemNoteCardBinding.ivSyncIcon.setImageResource(intValue);
        itemNoteCardBinding.tvSyncStatus.setText(intValue2);
        itemNoteCardBinding.tvSyncStatus.setTextColor(itemNoteCardBinding.getRoot().getContext().getColor(intValue3));
        itemNoteCardBinding.ivRetry.setVisibility(8);
        itemNoteCardBinding.ivFavorite.setImageResource(2131165405);
    }

    /**
     * Plays or pauses a note's audio through the shared AudioPlayer; calls are ignored while the
     * adapter is in any mode other than IDLE.
     */
    public final void togglePlayback(NoteItem item) {
        if (this.adapter.mode != AdapterMode.IDLE) {
            return;
        }
        String noteId = item.getNoteId();
        String localPath = item.getLocalPath();
        // Same note: toggle between pause and resume
        if (ObjectUtils.areEqual(AudioPlayer.currentNoteId, noteId)) {
            MediaPlayer player = AudioPlayer.player;
            if (player != null && player.isPlaying()) {
                AudioPlayer.pause();
                return;
            }
            if (player != null) {
                player.start();
            }
            AudioPlayer.updatePlaybackState(true, 0L, 13);
            // The old progress job is cancelled and cleared before a new AudioPlayerTask is
            // launched, so only one job updates playback progress at a time.
            Job job = AudioPlayer.progressJob;
            if (job != null) {
                job.cancel(null);
            }
            AudioPlayer.progressJob = null;
            AudioPlayer.progressJob = BuildersKt.launch(AudioPlayer.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AudioPlayerTask(2, null));
            return;
        }
        // For a different note, whatever was playing is stopped first, and nothing new starts if
        // the local file does not exist.
        AudioPlayer.stop();
        MediaPlayer player = null;
        try {
            if (!new File(localPath).exists()) {
                Logger.tree.e("Audio file not found: ".concat(localPath));
                return;
            }
            player = new MediaPlayer();
            player.setDataSource(localPath);
            player.setOnPreparedListener(new PlaybackPreparedListener(noteId, 0));
            player.setOnCompletionListener(new PlaybackCompletionListener());
            player.setOnErrorListener(new PlaybackErrorListener());
            // Preparation is asynchronous: the listener built with this noteId receives the ready
            // player, and AudioPlayer.player is set only after prepareAsync returns without
            // throwing.
            player.prepareAsync();
            AudioPlayer.player = player;
        } catch (Exception e) {
            Logger.tree.e(e, "Failed to start playback");
            if (player != null) {
                player.release();
            }
            AudioPlayer.stop();
        }
    }

    /**
     * Refreshes the current item's audio row from shared player state; it does nothing when
     * currentItem is null or the item has no audio.
     */
    public final void bindAudio() {
        NoteItem item = this.currentItem;
        if (item == null || !item.isAnyAudio()) {
            return;
        }
        boolean areEqual;
        String noteId = item.getNoteId();
        areEqual = ObjectUtils.areEqual(AudioPlayer.currentNoteId, noteId);
        String noteId2 = item.getNoteId();
        MediaPlayer player = AudioPlayer.player;
        final boolean areEqual2 = ObjectUtils.areEqual(AudioPlayer.currentNoteId, noteId2);
        // The play button gets the first drawable only when this note is the current one and its
        // player reports that it is playing.
        final boolean z = areEqual2 && player != null && player.isPlaying();
        final PlaybackProgress playbackProgress = (PlaybackProgress) AudioPlayer.playback.state.getValue();
        // Any adapter mode other than IDLE dims the audio row to half opacity, the same modes in
        // which togglePlayback ignores taps.
        final boolean z2 = this.adapter.mode != AdapterMode.IDLE;
        ItemNoteCardBinding itemNoteCardBinding = this.binding;
        itemNoteCardBinding.layoutAudioPlayer.setAlpha(z2 ? 0.5f : 1.0f);
        itemNoteCardBinding.btnAudioPlayPause.setImageResource(z ? 2131165357 : 2131165358);
        // The idle label is used when another note is current or the shared duration is not yet
        // positive, and it shows the item's stored duration.
        if (!areEqual || playbackProgress.duration <= 0) {
            itemNoteCardBinding.tvAudioDurationIdle.setVisibility(0);
            itemNoteCardBinding.seekBarAudio.setVisibility(8);
            itemNoteCardBinding.tvAudioDurationPlaying.setVisibility(8);
            // Milliseconds become an h/min/s label: 3,725,000 ms gives 3725 s, which is 1 h, 2 min
            // and 5 s, so "1h2min5s"; 65,000 ms gives "1min5s" and 9,000 ms gives "9s".
            long seconds = item.getAudioDuration() / 1000;
            long hours = seconds / 3600;
            long minutes = seconds % 3600 / 60;
            long secs = seconds % 60;
            itemNoteCardBinding.tvAudioDurationIdle.setText(hours > 0 ? hours + "h" + minutes + "min" + secs + "s"
                    : minutes > 0 ? minutes + "min" + secs + "s" : secs + "s");
        } else {
            itemNoteCardBinding.tvAudioDurationIdle.setVisibility(8);
            itemNoteCardBinding.seekBarAudio.setVisibility(0);
            itemNoteCardBinding.tvAudioDurationPlaying.setVisibility(0);
            long j = playbackProgress.duration;
            long j2 = playbackProgress.position;
            // Progress is a whole percentage of the duration: position 30,000 of 120,000 ms gives
            // 25. This branch requires a positive duration, so the 0 fallback is not reached here.
            int i = j > 0 ? (int) ((j2 * 100) / j) : 0;
            itemNoteCardBinding.seekBarAudio.setProgress(i);
            TextView textView = itemNoteCardBinding.tvAudioDurationPlaying;
            long j3 = j2 / 1000;
            long j4 = j3 / 60;
            long j5 = j3 % 60;
            // Elapsed time is shown as zero-padded minutes and seconds with Locale.US digits, so
            // 30,000 ms shows as "00:30"; minutes are not wrapped at 60.
            textView.setText(String.format(Locale.US, "%02d:%02d", Long.valueOf(j4), Long.valueOf(j5)));
        }
    }

    /**
     * Shows the document icon view and hides the preview, picking a drawable from the source's
     * string value; any value outside the four cases gets the fallback icon.
     */
    public final void bindDocumentIcon(NoteItem item) {
        ItemNoteCardBinding itemNoteCardBinding = this.binding;
        itemNoteCardBinding.ivDocumentPreview.setVisibility(8);
        itemNoteCardBinding.ivDocumentIcon.setVisibility(0);
        ImageView ivDocumentIcon = itemNoteCardBinding.ivDocumentIcon;
        int iconRes;
        // A switch on a String throws NullPointerException if getValue returns null.
        switch (item.getSource().getValue()) {
            case "PDF":
                iconRes = 2131165423;
                break;
            case "PPT":
                iconRes = 2131165425;
                break;
            case "Text":
                iconRes = 2131165429;
                break;
            case "Word":
                iconRes = 2131165431;
                break;
            default:
                iconRes = 2131165426;
                break;
        }
        ivDocumentIcon.setImageResource(iconRes);
    }

    /**
     * Fills the sync row for a stored item; items with a "sync" restriction have the row hidden
     * entirely.
     */
    public final void bindSyncStatus(NoteItem item) {
        ResourceTriple triple;
        if (item.hasRestriction("sync")) {
            this.binding.layoutSyncStatus.setVisibility(8);
            return;
        }
        ItemNoteCardBinding itemNoteCardBinding = this.binding;
        itemNoteCardBinding.layoutSyncStatus.setVisibility(0);
        final Context context = itemNoteCardBinding.getRoot().getContext();
        // Items whose ids are in the adapter's selectedIds are shown as Syncing whatever their
        // stored status.
        SyncStatus status = this.adapter.selectedIds.contains(item.getNoteId()) ? SyncStatus.Syncing : item.getSyncStatus();
        int i = Mappers.$SwitchMap$unnamed$RecordingState[status.ordinal()];
        // Mapped values 1 and 2 share one icon, text and colour, while 3 and 4 each have their
        // own; anything else goes to Errors.unreachable and returns.
        if (i != 1 && i != 2) {
            if (i != 3) {
                if (i != 4) {
                    Errors.unreachable();
                    return;
                } else {
                    triple = new ResourceTriple(2131165407, 2131755445, 2131034940);
                }
            } else {
                triple = new ResourceTriple(2131165410, 2131755449, 2131034943);
            }
        } else {
            triple = new ResourceTriple(2131165411, 2131755450, 2131034944);
        }
        int intValue = ((Number) triple.iconRes).intValue();
        int intValue2 = ((Number) triple.textRes).intValue();
        int intValue3 = ((Number) triple.colorRes).intValue();
        itemNoteCardBinding.ivSyncIcon.setImageResource(intValue);
        SyncProgress syncProgress = (SyncProgress) this.adapter.syncProgress.get(item.getNoteId());
        TextView textView = itemNoteCardBinding.tvSyncStatus;
        RecordingSummary recordingResult;
        String string;
        // Text priority: a synced audio item whose recording result is ready gets its own string,
        // any non-syncing status uses the triple's text, and syncing text depends on the progress
        // stage.
        if (item.isAnyAudio() && status == SyncStatus.Synced && (recordingResult = item.getRecordingResult()) != null
                && recordingResult.ready) {
            string = context.getString(2131755375);
        } else if (status != SyncStatus.Syncing) {
            string = context.getString(intValue2);
        } else {
            SyncProgressStage stage = syncProgress != null ? syncProgress.getStage() : null;
            if (stage == SyncProgressStage.AWAITING_RESPONSE) {
                string = context.getString(2131755447);
            } else {
                SyncProgressStage stage2 = syncProgress != null ? syncProgress.getStage() : null;
                // Percent text needs the UPLOADING stage and a non-null percent, for example 40
                // formatted into the string; missing progress or any other stage falls back to the
                // plain syncing text.
                if (stage2 != SyncProgressStage.UPLOADING || syncProgress.getPercent() == null) {
                    string = context.getString(2131755450);
                } else {
                    string = context.getString(2131755451, syncProgress.getPercent());
                }
            }
        }
        textView.setText(string);
        itemNoteCardBinding.tvSyncStatus.setTextColor(context.getColor(intValue3));
        // The retry icon is shown only for Failed status, judged after the selection override.
        itemNoteCardBinding.ivRetry.setVisibility(status == SyncStatus.Failed ? 0 : 8);
    }
}
