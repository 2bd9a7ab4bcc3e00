/*
 * Binds one note card in a RecyclerView list. bind fills the card for a queued NoteListItem with
 * fixed styling and a label for its state, while the NoteItem-based methods set the document icon,
 * the sync row and the audio player row. Playback state lives in the shared AudioPlaybackManager
 * statics (player, currentNoteId, progressJob, playbackFlow), so every holder reads the same
 * player and compares its note id with currentNoteId to decide whether it is the active card.
 * Playback is only toggled while the adapter's loadState is IDLE. updateAudioProgress acts only
 * once currentItem is set, and bind clears it.
 */
package unnamed;

import kotlinx.coroutines.Job;
import ai.brironex.data.model.NoteItem;
import ai.brironex.data.model.SyncStatus;
import ai.brironex.data.sync.SyncProgress;
import ai.brironex.data.sync.SyncProgressStage;
import ai.brironex.databinding.ItemNoteCardBinding;
import ai.brironex.R;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class NoteCardViewHolder extends RecyclerView.ViewHolder {

    public static final int DEFAULT_ORDER = 0;
    public final ItemNoteCardBinding binding;
    public final NoteListAdapter owner;
    /**
     * Holder-level job, separate from AudioPlaybackManager.progressJob; bind cancels it so a
     * recycled view stops updates left from its previous item.
     */
    public Job progressJob;
    /**
     * Note whose audio row updateAudioProgress refreshes; while null that method returns without
     * touching the views.
     */
    public NoteItem currentItem;

    /**
     * Listeners are attached once per holder and receive this holder (and the adapter) instead of
     * an item, so rebinding another item needs no new listeners; the trailing integer tells apart
     * the two listeners of each class.
     */
    public NoteCardViewHolder(NoteListAdapter adapter, ItemNoteCardBinding binding) {
        super(binding.getRoot());
        this.owner = adapter;
        this.binding = binding;
        // Gives the follow-up button its description text from a string resource.
        binding.btnUploadFollowup.setContentDescription(binding.getRoot().getResources().getString(R.string.upload_followup));
        binding.btnUploadFollowup.setOnClickListener(new NoteCardClickListener(this, adapter, 0));
        binding.cardNote.setOnClickListener(new NoteCardClickListener(this, adapter, 1));
        binding.layoutAudioPlayer.setOnClickListener(new AudioPlayerClickListener(this, 0));
        binding.btnAudioPlayPause.setOnClickListener(new AudioPlayerClickListener(this, 1));
        binding.seekBarAudio.setOnSeekBarChangeListener(new SeekBarListener(this, 1));
    }


    /**
     * Shows or hides the follow-up button (8 is View.GONE) and tells the title how much end space
     * to keep free.
     */
    public final void updateActionInset(boolean showEntryAction) {
        ItemNoteCardBinding binding = this.binding;

        boolean visible = showEntryAction;
        binding.btnUploadFollowup.setVisibility(visible ? 0 : 8);

        // The title's parent is cast to ViewGroup below; getClass() throws a NullPointerException
        // first if the title has no parent.
        Object viewGroup = binding.tvTitle.getParent();
        viewGroup.getClass();

        ViewGroup viewGroupCast = (ViewGroup) viewGroup;

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) binding.btnUploadFollowup
                .getLayoutParams();

        // Keep the title clear of the follow-up button when it is shown
        int insetValue;
        if (visible) {
            // Button width plus its end margin, minus the end padding the parent already gives.
            // Example: width 48, marginEnd 8, parent paddingEnd 16 gives an inset of 40.
            insetValue = lp.width + lp.getMarginEnd() - viewGroupCast.getPaddingEnd();
        } else {
            insetValue = 0;
        }

        binding.tvTitle.setActionInset(insetValue);
    }

    /**
     * Renders a list item that is not yet a full note: card clicks, swipe actions and previews are
     * off, the audio row is shown dimmed with a state label instead of a length, and the sync row
     * is styled from syncState.
     */
    public final void bind(NoteListItem item) {

        ItemNoteCardBinding binding = this.binding;

        NoteListItem noteItemWrapper = item;
        noteItemWrapper.getClass();

        SyncState syncState = noteItemWrapper.syncState;

        // With currentItem null, updateAudioProgress skips this holder until another bind path
        // sets it.
        this.currentItem = null;
        if (progressJob != null) {
            progressJob.cancel(null);
        }

        // Failed items render at full opacity, all other states at 0.92.
        binding.rootLayout.setAlpha(syncState == SyncState.Failed ? 1f : 0.92f);
        // Clears any swipe offset a recycled view may still carry.
        binding.cardNote.setTranslationX(0f);
        binding.cardNote.setClickable(false);
        binding.cardNote.setFocusable(false);
        binding.layoutDelete.setVisibility(8);
        binding.layoutFavorite.setVisibility(8);
        binding.layoutDeleteAction.setVisibility(8);
        binding.tvTitle.setText(noteItemWrapper.title);

        // The follow-up button is always hidden here, so the title gets no inset.
        updateActionInset(false);

        binding.layoutContentPreview.setVisibility(8);
        binding.ivImagePreview.setVisibility(8);
        binding.layoutVideoPreview.setVisibility(8);
        binding.layoutDocumentPreview.setVisibility(8);
        binding.layoutAudioPlayer.setVisibility(0);
        binding.layoutAudioPlayer.setAlpha(0.55f);

        binding.btnAudioPlayPause.setImageResource(R.drawable.ic_card_audio_play);
        binding.tvAudioDurationIdle.setVisibility(0);
        binding.seekBarAudio.setVisibility(8);
        binding.tvAudioDurationPlaying.setVisibility(8);

        TextView tvAudioDurationIdle = binding.tvAudioDurationIdle;

        // Ordinals 0 to 3 each get their own label and style in both switches; any other value
        // reports an unexpected state and returns, leaving the card only partly bound.
        int i = syncState.ordinal();

        // The idle duration label shows the queued item's state instead of a length
        int textCode;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i == 3) {
                        textCode = R.string.audio_state_failed;
                    } else {
                        throw new NoWhenBranchMatchedException();
                    }
                } else {
                    textCode = R.string.audio_state_saved;
                }
            } else {
                textCode = R.string.audio_state_recovering;
            }
        } else {
            textCode = R.string.audio_state_processing;
        }

        tvAudioDurationIdle.setText(textCode);

        binding.ivTypeIcon.setImageResource(R.drawable.ic_type_recording);
        binding.tvType.setText(R.string.note_type_recording);

        TextView tvTime = binding.tvTime;

        // Short time-only format (3 is DateFormat.SHORT) in the first locale of the view's
        // configuration. Example: a timestamp in the afternoon prints only the hour and minutes,
        // with no date.
        String formatted = DateFormat.getTimeInstance(3,
                tvTime.getResources()
                        .getConfiguration()
                        .getLocales()
                        .get(0))
                .format(new Date(noteItemWrapper.timestamp));
        tvTime.setText(formatted);

        binding.layoutSyncStatus.setVisibility(0);
        binding.layoutSyncStatus.setClickable(false);
        binding.layoutSyncStatus.setFocusable(false);

        // States 0 to 2 share one icon and color and differ only in text; state 3 has its own icon
        // and color.
        Integer icon, text, color;

        switch (i) {
            case 0:
                icon = R.drawable.ic_status_pending;
                text = R.string.sync_status_processing;
                color = R.color.status_pending;
                break;
            case 1:
                icon = R.drawable.ic_status_pending;
                text = R.string.sync_status_recovering;
                color = R.color.status_pending;
                break;
            case 2:
                icon = R.drawable.ic_status_pending;
                text = R.string.sync_status_uploading;
                color = R.color.status_pending;
                break;
            case 3:
                icon = R.drawable.ic_status_failed;
                text = R.string.sync_status_failed;
                color = R.color.status_failed;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // The values are boxed into a StatusStyle and read back, the same way bindSyncStatus does.
        StatusStyle style = new StatusStyle(icon, text, color);

        int iconRes = ((Number) style.iconRes).intValue();
        int textRes = ((Number) style.textRes).intValue();
        int colorRes = ((Number) style.colorRes).intValue();

        binding.ivSyncIcon.setImageResource(iconRes);
        binding.tvSyncStatus.setText(textRes);
        binding.tvSyncStatus.setTextColor(binding.getRoot().getContext().getColor(colorRes));
        // Retry is never shown for these items.
        binding.ivRetry.setVisibility(8);
        binding.ivFavorite.setImageResource(R.drawable.ic_favorite_off);


    }



    /**
     * Starts, pauses or resumes playback of a note's local audio file through the shared
     * AudioPlaybackManager; does nothing unless the adapter's loadState is IDLE.
     */
    public final void togglePlayback(NoteItem note) {
        if (owner.loadState != RecordingState.IDLE) {
            return;
        }

        MediaPlayer currentPlayer = AudioPlaybackManager.player;
        String targetId = note.getNoteId();
        String filePath = note.getLocalPath();
        // Both id and path must be non-null; getClass() throws at once otherwise.
        targetId.getClass();
        filePath.getClass();

        boolean isSameNote = Intrinsics.areEqual(AudioPlaybackManager.currentNoteId, targetId);
        // A different note: the current player is released before a new one is built, so one
        // shared player serves all cards.
        if (!isSameNote) {
            AudioPlaybackManager.release();

            MediaPlayer newPlayer = null;
            try {
                // A missing file is only logged; the manager stays released and no player is
                // created.
                if (!new File(filePath).exists()) {
                    AppLog.INSTANCE.e("Audio file not found: " + filePath);
                    return;
                }

                // prepareAsync returns at once, and the prepared listener is built with the target
                // id. The player is stored in the manager before preparation finishes.
                newPlayer = new MediaPlayer();
                newPlayer.setDataSource(filePath);
                newPlayer.setOnPreparedListener(new PlayerPreparedListener(targetId, 0));
                newPlayer.setOnCompletionListener(new MediaCompletionListener(0));
                newPlayer.setOnErrorListener(new PlayerErrorListener());
                newPlayer.prepareAsync();
                AudioPlaybackManager.player = newPlayer;

            } catch (Exception e) {
                AppLog.INSTANCE.e(e, "Failed to start playback");
                if (newPlayer != null) {
                    newPlayer.release();
                }
                AudioPlaybackManager.release();
            }

            return;
        }

        MediaPlayer player = AudioPlaybackManager.player;
        // Same note and playing: pause and keep the player so the next tap resumes.
        if ((player != null) && player.isPlaying()) {
            AudioPlaybackManager.pause();
            return;
        }

        // Same note but not playing: resume the player if one exists, then update the shared
        // progress state.
        if (player != null) {
            player.start();
        }

        AudioPlaybackManager.setProgressState(true, 0L, 13);

        // The previous ticker is cancelled and cleared before a new one is launched, so this path
        // leaves one progress job running.
        Job progressLaunchedJob = AudioPlaybackManager.progressJob;
        if (progressLaunchedJob != null) {
            progressLaunchedJob.cancel(null);
        }
        AudioPlaybackManager.progressJob = null;

        AudioPlaybackManager.startProgressUpdates();

    }

    /**
     * Hides the thumbnail and shows a type icon picked from the string value of the note's source;
     * any value other than the four listed gets the generic icon.
     */
    public final void bindDocumentIcon(NoteItem item) {

        ItemNoteCardBinding binding = this.binding;

        NoteItem noteItemWrapper = item;
        binding.ivDocumentPreview.setVisibility(8);
        binding.ivDocumentIcon.setVisibility(0);
        String source = noteItemWrapper.getSource().getValue();
        // A null source value throws here, before reaching the string switch.
        source.getClass();
        ImageView documentIcon = binding.ivDocumentIcon;
        int resourceId;

        switch (source) {
            case "PDF":
                resourceId = R.drawable.ic_preview_pdf;
                break;
            case "PPT":
                resourceId = R.drawable.ic_preview_ppt;
                break;
            case "Text":
                resourceId = R.drawable.ic_preview_text;
                break;
            case "Word":
                resourceId = R.drawable.ic_preview_word;
                break;
            default:
                resourceId = R.drawable.ic_preview_default;
                break;
        }

        documentIcon.setImageResource(resourceId);

    }

    /**
     * Refreshes the audio row of currentItem. The live row (seek bar plus elapsed mm:ss) is used
     * only when this note is the shared player's current note and the progress has a positive
     * duration; otherwise the idle label shows the stored length.
     */
    public final void updateAudioProgress() {
        NoteItem item = currentItem;

        if(item == null){
            return;
        }

        if(!item.isAnyAudio()){
            return;
        }

        MediaPlayer player = AudioPlaybackManager.player;
        String audioFilePath = item.getNoteId();
       audioFilePath.getClass();
        boolean isSameAudioFile = Intrinsics.areEqual(AudioPlaybackManager.currentNoteId, audioFilePath);
        String audioFilePath2 = item.getNoteId();
        audioFilePath2.getClass();
        boolean isSameAudioFile2 = Intrinsics.areEqual(AudioPlaybackManager.currentNoteId, audioFilePath2);

        boolean isPlaying;
        if(isSameAudioFile2){
            MediaPlayer player2 = AudioPlaybackManager.player;
            if(player2!=null){
                isPlaying = player2.isPlaying();
            }else{
                isPlaying = false;
            }
        }else{
            isPlaying = false;
        }

        // Snapshot of the shared progress, cast directly from the state flow's current value.
        PlaybackProgress progress = AudioPlaybackManager.playbackFlow.getValue();

        // Controls are dimmed to 0.5 while the adapter is not IDLE, the same condition that makes
        // togglePlayback return early.
        boolean isDisabled = owner.loadState != RecordingState.IDLE;

        ItemNoteCardBinding binding = this.binding;
        float alpha = isDisabled ? 0.5f : 1.0f;
        binding.layoutAudioPlayer.setAlpha(alpha);
        // The pause icon shows only on the card whose note the shared player is playing; every
        // other card shows play.
        binding.btnAudioPlayPause.setImageResource(isPlaying ? R.drawable.ic_card_audio_pause : R.drawable.ic_card_audio_play);


        if(isSameAudioFile){
            if(progress.durationMs >0){
                binding.tvAudioDurationIdle.setVisibility(8);
                binding.seekBarAudio.setVisibility(0);
                binding.tvAudioDurationPlaying.setVisibility(0);
                long durationMs = progress.durationMs;

                long positionMs = progress.positionMs;

                // Percent elapsed, truncated. Example: position 45000 of 120000 ms gives 4500000 /
                // 120000 = 37; multiplying before dividing keeps the fraction.
                int percent = durationMs > 0 ? (int)(100 * positionMs /durationMs) : 0;

                binding.seekBarAudio.setProgress(percent);

                TextView playingDuration = binding.tvAudioDurationPlaying;
                long totalSecondsPlaying = positionMs/1000;

                // Whole seconds split into minutes and seconds. Example: 125400 ms gives 125 s,
                // shown as 02:05. Minutes are not capped, so 3600 s shows as 60:00.
                long minutes = (totalSecondsPlaying)/60;
                long seconds = (totalSecondsPlaying)%60;

                // Locale.US keeps ASCII digits whatever the device language.
                String timeString = String.format(Locale.US, "%02d:%02d", new Object[]{minutes, seconds});

                playingDuration.setText(timeString);
                return;
            }
        }
        binding.tvAudioDurationIdle.setVisibility(0);
        binding.seekBarAudio.setVisibility(8);
        binding.tvAudioDurationPlaying.setVisibility(8);

        TextView idleDuration = binding.tvAudioDurationIdle;
        // Stored length in ms truncated to seconds, then split into hours, minutes and seconds.
        // Example: 3725000 ms is 3725 s, giving 1h2min5s; 65000 ms gives 1min5s; 900 ms gives 0s.
        long totalSeconds = item.getAudioDuration()/1000L;
        long hours = totalSeconds / 3600L;
        long minutes = totalSeconds % 3600L / 60L;
        long seconds = totalSeconds % 60L;

        String timeString;
        if(hours>0){
            timeString = hours+"h"+minutes+"min"+seconds+"s";
        }else if(minutes>0){
            timeString = minutes+"min"+seconds+"s";
        }else{
            timeString = seconds+"s";
        }
        idleDuration.setText(timeString);
    }

    /**
     * Styles the sync row for a full NoteItem. The note computes its own SyncStatus, told whether
     * the adapter has it selected; a null status hides the row. Otherwise the status picks an
     * icon, base text and color, then a chain of checks picks the final text and whether retry
     * shows.
     */
    public final void bindSyncStatus(NoteItem note) {

        NoteItem noteItemWrapper = note;
        NoteListAdapter listAdapter = this.owner;

        boolean isSelected = listAdapter.selectedIds.contains(noteItemWrapper.getNoteId());
        SyncStatus syncStatusStyle = noteItemWrapper.listSyncStatus(isSelected);

        ItemNoteCardBinding binding = this.binding;

        if (syncStatusStyle == null) {
            binding.layoutSyncStatus.setVisibility(8);
            return;
        }

        binding.layoutSyncStatus.setVisibility(0);
        Context context = binding.getRoot().getContext();

        int statusIconRes;
        int statusTextRes;
        int statusColorRes;

        // syncStatusOrder turns the enum ordinal into a case number. Cases 1 and 2 give the same
        // style, case 3 depends on the capture delivery status, and case 4 uses the same icon and
        // color as the delivery_failed style.
        switch (HolderSwitchMap.syncStatusOrder[syncStatusStyle.ordinal()]) {
            case 1:
                statusIconRes = R.drawable.ic_status_pending;
                statusTextRes = R.string.sync_status_uploading;
                statusColorRes = R.color.status_pending;
                break;
            case 2:
                statusIconRes = R.drawable.ic_status_pending;
                statusTextRes = R.string.sync_status_uploading;
                statusColorRes = R.color.status_pending;
                break;
            case 3:
                // The three known delivery strings each get their own style; null or any other
                // value falls back to one shared default style.
                String deliveryStatus = noteItemWrapper.getCaptureDeliveryStatus();
                if (deliveryStatus != null) {
                    switch (deliveryStatus) {
                        case "awaiting_desktop":
                            statusIconRes = R.drawable.ic_status_pending;
                            statusTextRes = R.string.capture_awaiting_desktop;
                            statusColorRes = R.color.status_pending;
                            break;
                        case "delivery_failed":
                            statusIconRes = R.drawable.ic_status_failed;
                            statusTextRes = R.string.capture_delivery_failed;
                            statusColorRes = R.color.status_failed;
                            break;
                        case "delivered":
                            statusIconRes = R.drawable.ic_status_done;
                            statusTextRes = R.string.capture_delivered;
                            statusColorRes = R.color.status_done;
                            break;
                        default:
                            statusIconRes = R.drawable.ic_status_done;
                            statusTextRes = R.string.sync_status_synced;
                            statusColorRes = R.color.status_done;
                            break;
                    }
                    break;
                }
                statusIconRes = R.drawable.ic_status_done;
                statusTextRes = R.string.sync_status_synced;
                statusColorRes = R.color.status_done;
                break;
            case 4:
                statusIconRes = R.drawable.ic_status_failed;
                statusTextRes = R.string.sync_status_error;
                statusColorRes = R.color.status_failed;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        StatusStyle style = new StatusStyle(statusIconRes, statusTextRes, statusColorRes);

        int iconRes = ((Number) style.iconRes).intValue();
        int textRes = ((Number) style.textRes).intValue();
        int colorRes = ((Number) style.colorRes).intValue();

        binding.ivSyncIcon.setImageResource(iconRes);

        // Upload progress for this note, looked up by note id in the adapter's sectionMap; it may
        // be null.
        SyncProgress progress = (SyncProgress) listAdapter.sectionMap.get(noteItemWrapper.getNoteId());
        TextView tvSyncStatus = binding.tvSyncStatus;

        // Checks run in order and the first match wins. A delivery status on a Synced note keeps
        // the base text; Synced audio with a completed recording result shows a text chosen by
        // recording mode; Synced audio with desktop processing "processing" or "failed" shows its
        // own text. Any status other than Syncing uses the base text, and Syncing shows the
        // awaiting-response text, the upload percent or a generic text.
        String statusText;
        Request2 result;

        if (noteItemWrapper.getCaptureDeliveryStatus() != null && syncStatusStyle == SyncStatus.Synced) {
            statusText = context.getString(textRes);
        } else if (noteItemWrapper.isAnyAudio() &&
                syncStatusStyle == SyncStatus.Synced &&
                ((result = noteItemWrapper.getRecordingResult()) != null) &&
                result.isSuccess()) {
            statusText = context.getString(noteItemWrapper.getRecordingMode() == RecordingMode.VOICE_MEMO
                    ? R.string.recording_ready_memo : R.string.recording_ready_meeting);
        } else if (noteItemWrapper.isAnyAudio() &&
                syncStatusStyle == SyncStatus.Synced &&
                Intrinsics.areEqual(noteItemWrapper.getDesktopProcessing(), "processing")) {
            statusText = context.getString(R.string.audio_processing);
        } else if (noteItemWrapper.isAnyAudio() &&
                syncStatusStyle == SyncStatus.Synced &&
                Intrinsics.areEqual(noteItemWrapper.getDesktopProcessing(), "failed")) {
            statusText = context.getString(R.string.audio_processing_failed);
        } else if (syncStatusStyle != SyncStatus.Syncing) {
            statusText = context.getString(textRes);
        } else if ((progress != null ? progress.getStage() : null) == SyncProgressStage.AWAITING_RESPONSE) {
            statusText = context.getString(R.string.sync_status_awaiting_response);
        } else if ((progress != null ? progress.getStage() : null) == SyncProgressStage.UPLOADING
                && progress.getProgressPercent() != null) {
            // The progress percent fills the string's format argument, e.g. 42 is placed into the
            // text.
            statusText = context.getString(R.string.sync_progress_percent, progress.getProgressPercent());
        } else {
            statusText = context.getString(R.string.sync_status_uploading);
        }


        tvSyncStatus.setText(statusText);
        binding.tvSyncStatus.setTextColor(context.getColor(colorRes));

        ImageView ivRetry = binding.ivRetry;

        // 0 is View.VISIBLE and 8 is View.GONE. Retry shows for Failed, and for Synced notes whose
        // desktop processing failed, unless their recording result is completed.
        int shouldShowRetry;
        if(syncStatusStyle == SyncStatus.Failed){
            shouldShowRetry = 0;
        }else if(syncStatusStyle == SyncStatus.Synced && Intrinsics.areEqual(noteItemWrapper.getDesktopProcessing(), "failed")){
            Request2 result5 = noteItemWrapper.getRecordingResult();
            if(result5 == null || !result5.isSuccess()){
                shouldShowRetry = 0;
            }else{
                shouldShowRetry = 8;
            }
        }else{
            shouldShowRetry = 8;
        }
        ivRetry.setVisibility(shouldShowRetry);

    }

}
