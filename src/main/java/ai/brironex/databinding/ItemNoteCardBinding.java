/*
 * Binds the item_note_card layout: a FrameLayout root with twenty-nine child views looked up by
 * id, among them a custom UploadQueueCardTitle. inflate builds the tree and hands its root to
 * bind. bind resolves each id in turn and stops at the first one that is absent, reporting it
 * through TouchHelper.throwNullPointer. Otherwise it builds one object whose final fields keep those views
 * for the caller. The root is stored twice, as the public rootLayout and the private rootView, and
 * both hold the same FrameLayout.
 */
package ai.brironex.databinding;

import ai.brironex.R;
import ai.brironex.ui.main.UploadQueueCardTitle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;

import unnamed.TouchHelper;

/**
 * Final, with a private constructor, so instances come only from bind, either directly or through
 * inflate.
 */
public final class ItemNoteCardBinding {
    @NonNull
    public final ImageView btnAudioPlayPause;
    @NonNull
    public final ImageButton btnUploadFollowup;
    @NonNull
    public final MaterialCardView cardNote;
    @NonNull
    public final ImageView ivDelete;
    @NonNull
    public final ImageView ivDocumentIcon;
    /**
     * The document preview, image preview and video thumbnail fields are ShapeableImageView, so
     * the layout must supply that type or a subclass for those three ids, not a plain ImageView.
     */
    @NonNull
    public final ShapeableImageView ivDocumentPreview;
    @NonNull
    public final ImageView ivFavorite;
    @NonNull
    public final ShapeableImageView ivImagePreview;
    @NonNull
    public final ImageView ivRetry;
    @NonNull
    public final ImageView ivSyncIcon;
    @NonNull
    public final ImageView ivTypeIcon;
    @NonNull
    public final ImageView ivVideoPlayIcon;
    @NonNull
    public final ShapeableImageView ivVideoThumbnail;
    @NonNull
    public final LinearLayout layoutAudioPlayer;
    @NonNull
    public final ConstraintLayout layoutContentPreview;
    @NonNull
    public final LinearLayout layoutDelete;
    @NonNull
    public final FrameLayout layoutDeleteAction;
    @NonNull
    public final FrameLayout layoutDocumentPreview;
    @NonNull
    public final FrameLayout layoutFavorite;
    @NonNull
    public final LinearLayout layoutSyncStatus;
    @NonNull
    public final FrameLayout layoutVideoPreview;
    /**
     * Not looked up by id: bind casts the root itself, so this field and rootView refer to the
     * same FrameLayout.
     */
    @NonNull
    public final FrameLayout rootLayout;
    @NonNull
    public final SeekBar seekBarAudio;
    /**
     * The idle and playing duration views are two separate TextViews. Both must exist for bind to
     * succeed, and binding sets no text or visibility on either.
     */
    @NonNull
    public final TextView tvAudioDurationIdle;
    @NonNull
    public final TextView tvAudioDurationPlaying;
    @NonNull
    public final TextView tvContent;
    @NonNull
    public final TextView tvSyncStatus;
    @NonNull
    public final TextView tvTime;
    /**
     * Typed as UploadQueueCardTitle, so the tv_title view in this layout must be that class or a
     * subclass; a plain TextView there makes the cast in bind throw.
     */
    @NonNull
    public final UploadQueueCardTitle tvTitle;
    @NonNull
    public final TextView tvType;
    @NonNull
    private final FrameLayout rootView;

    private ItemNoteCardBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnAudioPlayPause, @NonNull ImageButton btnUploadFollowup, @NonNull MaterialCardView cardNote, @NonNull ImageView ivDelete, @NonNull ImageView ivDocumentIcon, @NonNull ShapeableImageView ivDocumentPreview, @NonNull ImageView ivFavorite, @NonNull ShapeableImageView ivImagePreview, @NonNull ImageView ivRetry, @NonNull ImageView ivSyncIcon, @NonNull ImageView ivTypeIcon, @NonNull ImageView ivVideoPlayIcon, @NonNull ShapeableImageView ivVideoThumbnail, @NonNull LinearLayout layoutAudioPlayer, @NonNull ConstraintLayout layoutContentPreview, @NonNull LinearLayout layoutDelete, @NonNull FrameLayout layoutDeleteAction, @NonNull FrameLayout layoutDocumentPreview, @NonNull FrameLayout layoutFavorite, @NonNull LinearLayout layoutSyncStatus, @NonNull FrameLayout layoutVideoPreview, @NonNull FrameLayout rootLayout, @NonNull SeekBar seekBarAudio, @NonNull TextView tvAudioDurationIdle, @NonNull TextView tvAudioDurationPlaying, @NonNull TextView tvContent, @NonNull TextView tvSyncStatus, @NonNull TextView tvTime, @NonNull UploadQueueCardTitle tvTitle, @NonNull TextView tvType) {
        this.rootView = rootView;
        this.btnAudioPlayPause = btnAudioPlayPause;
        this.btnUploadFollowup = btnUploadFollowup;
        this.cardNote = cardNote;
        this.ivDelete = ivDelete;
        this.ivDocumentIcon = ivDocumentIcon;
        this.ivDocumentPreview = ivDocumentPreview;
        this.ivFavorite = ivFavorite;
        this.ivImagePreview = ivImagePreview;
        this.ivRetry = ivRetry;
        this.ivSyncIcon = ivSyncIcon;
        this.ivTypeIcon = ivTypeIcon;
        this.ivVideoPlayIcon = ivVideoPlayIcon;
        this.ivVideoThumbnail = ivVideoThumbnail;
        this.layoutAudioPlayer = layoutAudioPlayer;
        this.layoutContentPreview = layoutContentPreview;
        this.layoutDelete = layoutDelete;
        this.layoutDeleteAction = layoutDeleteAction;
        this.layoutDocumentPreview = layoutDocumentPreview;
        this.layoutFavorite = layoutFavorite;
        this.layoutSyncStatus = layoutSyncStatus;
        this.layoutVideoPreview = layoutVideoPreview;
        this.rootLayout = rootLayout;
        this.seekBarAudio = seekBarAudio;
        this.tvAudioDurationIdle = tvAudioDurationIdle;
        this.tvAudioDurationPlaying = tvAudioDurationPlaying;
        this.tvContent = tvContent;
        this.tvSyncStatus = tvSyncStatus;
        this.tvTime = tvTime;
        this.tvTitle = tvTitle;
        this.tvType = tvType;
    }

    /**
     * Returns the same object as getRootView, widened to View.
     */
    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    /**
     * With a null parent and no attaching, the root gets no parent layout params and is not added
     * anywhere; the caller must add getRoot() to a container.
     */
    public static ItemNoteCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent goes to LayoutInflater with attach false, so it only supplies layout params for
     * the root. addView attaches the root afterwards, after the parent's existing children, which
     * requires a non-null parent when attachToParent is true.
     */
    public static ItemNoteCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_note_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in alphabetical order of the field names, and the first null ends the search. If
     * both iv_retry and tv_time were absent, only iv_retry would be reported. Each view is cast to
     * its field type, so a view of the wrong class throws a ClassCastException at its cast instead
     * of producing the missing-view message.
     */
    public static ItemNoteCardBinding bind(@NonNull View rootView) {
        // Each failed lookup leaves the block with the id of the missing view.
        int id;
        // With the labeled block, each failed lookup jumps to the shared failure code with break,
        // while a full set of views returns from inside the block and never reaches it.
        missingId: {
            id = R.id.btn_audio_play_pause;
            ImageView btnAudioPlayPause = (ImageView) TouchHelper.findChildViewById(id, rootView);
            if (btnAudioPlayPause == null) {
                break missingId;
            }

            // This id is spelled btnUploadFollowup, not in the underscore form the other ids use,
            // and it must match the layout's id exactly.
            id = R.id.btnUploadFollowup;
            ImageButton btnUploadFollowup = (ImageButton) TouchHelper.findChildViewById(id, rootView);
            if (btnUploadFollowup == null) {
                break missingId;
            }

            id = R.id.card_note;
            // The card is looked up like any other child; the root stays the FrameLayout that
            // contains it.
            MaterialCardView cardNote = (MaterialCardView) TouchHelper.findChildViewById(id, rootView);
            if (cardNote == null) {
                break missingId;
            }

            id = R.id.iv_delete;
            ImageView ivDelete = (ImageView) TouchHelper.findChildViewById(id, rootView);
            if (ivDelete == null) {
                break missingId;
            }

            id = R.id.iv_document_icon;
            ImageView ivDocumentIcon = (ImageView) TouchHelper.findChildViewById(id, rootView);
            if (ivDocumentIcon == null) {
                break missingId;
            }

            id = R.id.iv_document_preview;
            ShapeableImageView ivDocumentPreview = (ShapeableImageView) TouchHelper.findChildViewById(id, rootView);
            if (ivDocumentPreview == null) {
                break missingId;
            }

            id = R.id.iv_favorite;
            ImageView ivFavorite = (ImageView) TouchHelper.findChildViewById(id, rootView);
            if (ivFavorite == null) {
                break missingId;
            }

            id = R.id.iv_image_preview;
            ShapeableImageView ivImagePreview = (ShapeableImageView) TouchHelper.findChildViewById(id, rootView);
            if (ivImagePreview == null) {
                break missingId;
            }

            id = R.id.iv_retry;
            ImageView ivRetry = (ImageView) TouchHelper.findChildViewById(id, rootView);
            if (ivRetry == null) {
                break missingId;
            }

            id = R.id.iv_sync_icon;
            ImageView ivSyncIcon = (ImageView) TouchHelper.findChildViewById(id, rootView);
            if (ivSyncIcon == null) {
                break missingId;
            }

            id = R.id.iv_type_icon;
            ImageView ivTypeIcon = (ImageView) TouchHelper.findChildViewById(id, rootView);
            if (ivTypeIcon == null) {
                break missingId;
            }

            id = R.id.iv_video_play_icon;
            ImageView ivVideoPlayIcon = (ImageView) TouchHelper.findChildViewById(id, rootView);
            if (ivVideoPlayIcon == null) {
                break missingId;
            }

            id = R.id.iv_video_thumbnail;
            ShapeableImageView ivVideoThumbnail = (ShapeableImageView) TouchHelper.findChildViewById(id, rootView);
            if (ivVideoThumbnail == null) {
                break missingId;
            }

            id = R.id.layout_audio_player;
            LinearLayout layoutAudioPlayer = (LinearLayout) TouchHelper.findChildViewById(id, rootView);
            if (layoutAudioPlayer == null) {
                break missingId;
            }

            // layoutContentPreview is the only ConstraintLayout among the children. The other
            // containers are LinearLayout or FrameLayout, and each cast must match the type the
            // layout uses for that id.
            id = R.id.layout_content_preview;
            ConstraintLayout layoutContentPreview = (ConstraintLayout) TouchHelper.findChildViewById(id, rootView);
            if (layoutContentPreview == null) {
                break missingId;
            }

            id = R.id.layout_delete;
            LinearLayout layoutDelete = (LinearLayout) TouchHelper.findChildViewById(id, rootView);
            if (layoutDelete == null) {
                break missingId;
            }

            id = R.id.layout_delete_action;
            FrameLayout layoutDeleteAction = (FrameLayout) TouchHelper.findChildViewById(id, rootView);
            if (layoutDeleteAction == null) {
                break missingId;
            }

            id = R.id.layout_document_preview;
            FrameLayout layoutDocumentPreview = (FrameLayout) TouchHelper.findChildViewById(id, rootView);
            if (layoutDocumentPreview == null) {
                break missingId;
            }

            id = R.id.layout_favorite;
            FrameLayout layoutFavorite = (FrameLayout) TouchHelper.findChildViewById(id, rootView);
            if (layoutFavorite == null) {
                break missingId;
            }

            id = R.id.layout_sync_status;
            LinearLayout layoutSyncStatus = (LinearLayout) TouchHelper.findChildViewById(id, rootView);
            if (layoutSyncStatus == null) {
                break missingId;
            }

            id = R.id.layout_video_preview;
            FrameLayout layoutVideoPreview = (FrameLayout) TouchHelper.findChildViewById(id, rootView);
            if (layoutVideoPreview == null) {
                break missingId;
            }

            // Cast here, between the layout_video_preview and seek_bar_audio lookups. A root that
            // is not a FrameLayout therefore throws after the first twenty-one lookups have passed
            // and before seek_bar_audio is checked.
            FrameLayout rootLayout = (FrameLayout) rootView;

            // The SeekBar is kept as found; binding sets no range, progress or listener on it.
            id = R.id.seek_bar_audio;
            SeekBar seekBarAudio = (SeekBar) TouchHelper.findChildViewById(id, rootView);
            if (seekBarAudio == null) {
                break missingId;
            }

            id = R.id.tv_audio_duration_idle;
            TextView tvAudioDurationIdle = (TextView) TouchHelper.findChildViewById(id, rootView);
            if (tvAudioDurationIdle == null) {
                break missingId;
            }

            id = R.id.tv_audio_duration_playing;
            TextView tvAudioDurationPlaying = (TextView) TouchHelper.findChildViewById(id, rootView);
            if (tvAudioDurationPlaying == null) {
                break missingId;
            }

            id = R.id.tv_content;
            TextView tvContent = (TextView) TouchHelper.findChildViewById(id, rootView);
            if (tvContent == null) {
                break missingId;
            }

            id = R.id.tv_sync_status;
            TextView tvSyncStatus = (TextView) TouchHelper.findChildViewById(id, rootView);
            if (tvSyncStatus == null) {
                break missingId;
            }

            id = R.id.tv_time;
            TextView tvTime = (TextView) TouchHelper.findChildViewById(id, rootView);
            if (tvTime == null) {
                break missingId;
            }

            // The same tv_title id appears in ItemFilterPillBinding and ItemPopMenuBinding as a
            // plain TextView; here bind requires the UploadQueueCardTitle type.
            id = R.id.tv_title;
            UploadQueueCardTitle tvTitle = (UploadQueueCardTitle) TouchHelper.findChildViewById(id, rootView);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tv_type;
            TextView tvType = (TextView) TouchHelper.findChildViewById(id, rootView);
            if (tvType == null) {
                break missingId;
            }

            // rootLayout is passed twice, once as the root and once as the rootLayout field, in
            // the constructor's parameter order.
            return new ItemNoteCardBinding(rootLayout, btnAudioPlayPause, btnUploadFollowup,
                    cardNote, ivDelete, ivDocumentIcon, ivDocumentPreview, ivFavorite, ivImagePreview,
                    ivRetry, ivSyncIcon, ivTypeIcon, ivVideoPlayIcon, ivVideoThumbnail, layoutAudioPlayer,
                    layoutContentPreview, layoutDelete, layoutDeleteAction, layoutDocumentPreview,
                    layoutFavorite, layoutSyncStatus, layoutVideoPreview, rootLayout, seekBarAudio,
                    tvAudioDurationIdle, tvAudioDurationPlaying, tvContent, tvSyncStatus, tvTime, tvTitle,
                    tvType);
        }
        // getResourceName turns the numeric id of the failed lookup into its package:type/entry
        // name, so the message names the view readably.
        String missingId = rootView.getResources().getResourceName(id);
        TouchHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
        // Reached only if TouchHelper.throwNullPointer returns; callers then get null instead of a binding.
        return null;
    }
}
