/*
 * Feeds a RecyclerView with two kinds of rows, notes and recording cards, through a diff-backed
 * list, and binds each row to a card view holder. rebuildItems wraps sourceItems as NoteEvent rows
 * and items as RecordingTask rows, then submits them to the differ. The bind methods read rows
 * back from differ.currentList by position. A full bind resets every recyclable part of the card,
 * picks one preview layout by note type, then sets the icon, label, time, sync status and click
 * listeners. Payload binds refresh only audio progress or sync status, and onViewRecycled clears
 * swipe state that swipeHelper holds for the recycled holder.
 */
package unnamed;

import ai.brironex.data.model.NoteItem;
import ai.brironex.databinding.ItemNoteCardBinding;
import ai.brironex.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import coil.Coil;
import coil.ImageLoader;
import coil.decode.VideoFrameDecoder;
import coil.request.ImageRequest;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.Job;

public final class NoteListAdapter extends DiffListAdapter {
    /**
     * The six callbacks are fixed at construction. The bind code reads only onSyncClick directly,
     * to decide whether the sync action gets an inset; the others are reached through the adapter
     * reference passed to the listeners.
     */
    public final Function1<NoteItem, kotlin.Unit> onItemClick;
    public final Function1<NoteItem, kotlin.Unit> onDeleteClick;
    public final Function1<NoteItem, kotlin.Unit> onFavoriteClick;
    public final Function1<NoteItem, kotlin.Unit> onShareClick;
    public final Function1<NoteItem, kotlin.Unit> onSyncClick;
    public final Function1<NoteItem, kotlin.Unit> onRetryClick;
    public RecordingState loadState = RecordingState.IDLE;
    public Set selectedIds = SetsKt.emptySet();
    public Map sectionMap = MapsKt.emptyMap();
    /**
     * sourceItems starts as the same empty list as items. rebuildItems turns sourceItems into note
     * rows and items into recording-card rows, so whichever list changed is replaced before it is
     * called.
     */
    public List items = CollectionsKt.emptyList();
    public List sourceItems = items;
    /**
     * Starts out sharing the empty set held by selectedIds.
     */
    public Set selection = selectedIds;
    /**
     * Null until assigned; while it is null, onViewRecycled skips all swipe cleanup.
     */
    public SwipeHelper swipeHelper;
    public String pendingNoteId;

    public NoteListAdapter(Function1<NoteItem, kotlin.Unit> onItemClick, Function1<NoteItem, kotlin.Unit> onDeleteClick, Function1<NoteItem, kotlin.Unit> onFavoriteClick, Function1<NoteItem, kotlin.Unit> onShareClick, Function1<NoteItem, kotlin.Unit> onSyncClick, Function1<NoteItem, kotlin.Unit> onRetryClick) {
        super(new ItemDiffCallback(1));
        this.onItemClick = onItemClick;
        this.onDeleteClick = onDeleteClick;
        this.onFavoriteClick = onFavoriteClick;
        this.onShareClick = onShareClick;
        this.onSyncClick = onSyncClick;
        this.onRetryClick = onRetryClick;
    }

    /**
     * Rebuilds the whole row list from both backing lists and hands it to the differ, which works
     * out the changes. An empty list contributes no rows of that kind; two notes and one card give
     * three rows, with noteRows passed to plus ahead of cardRows.
     */
    public final void rebuildItems() {
        Iterable cards = this.items;
        // Presizes each list from the source collection's size where that is known.
        ArrayList cardRows = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(cards));
        for (NoteListItem card : (Iterable<NoteListItem>) cards) {
            cardRows.add(new RecordingTask(card));
        }
        Iterable notes = this.sourceItems;
        ArrayList noteRows = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(notes));
        for (NoteItem note : (Iterable<NoteItem>) notes) {
            noteRows.add(new NoteEvent(note));
        }
        ArrayList rows = CollectionUtils.plus(noteRows, cardRows);
        // There is no commit callback. Positions that the bind methods read from currentList refer
        // to the rows the differ has applied.
        differ.submitList(rows, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoteCardViewHolder viewHolder = (NoteCardViewHolder) holder;

        NoteTuple vm = (NoteTuple) this.differ.getCurrentList().get(position);

        if (vm instanceof RecordingTask) {
            viewHolder.bind(((RecordingTask) vm).card);
            return;
        }

        // Any other row type ends in NoWhenBranchMatchedException.
        if (!(vm instanceof NoteEvent)) {
            throw new NoWhenBranchMatchedException();
        }

        NoteItem item = ((NoteEvent) vm).item;

        NoteCardViewHolder dvh = viewHolder;
        MarkdownProvider markdown = MarkdownProvider.INSTANCE;
        ItemNoteCardBinding itemNoteCardBinding = dvh.binding;
        // The dereference throws NullPointerException at once if the row carries no item.
        item.getClass();
        // Kept on the holder so the sync_state payload bind can refresh sync status without
        // looking up the row.
        dvh.currentItem = item;

        // Cancels a preview job started for the previous note, so it cannot write into this reused
        // card.
        Job coroutineJob = dvh.progressJob;
        if (coroutineJob != null) {
            coroutineJob.cancel(null);
        }
        NoteListAdapter adapter = dvh.owner;

        // Undoes swipe and fade state that a recycled card may carry: full opacity, no horizontal
        // offset, and clickable and focusable again.
        itemNoteCardBinding.rootLayout.setAlpha(1.0f);
        itemNoteCardBinding.cardNote.setTranslationX(0.0f);
        itemNoteCardBinding.cardNote.setClickable(true);
        itemNoteCardBinding.cardNote.setFocusable(true);

        // 0 and 8 are View.VISIBLE and View.GONE. The action areas are shown again for every note
        // before the type-specific preview is chosen.
        itemNoteCardBinding.layoutDelete.setVisibility(0);
        itemNoteCardBinding.layoutFavorite.setVisibility(0);
        itemNoteCardBinding.layoutDeleteAction.setVisibility(0);
        itemNoteCardBinding.layoutSyncStatus.setClickable(true);
        itemNoteCardBinding.layoutSyncStatus.setFocusable(true);
        itemNoteCardBinding.layoutAudioPlayer.setAlpha(1.0f);

        itemNoteCardBinding.tvTitle.setText(item.getDisplayTitle());

        // The inset applies only when a sync callback exists and the note has no "sync"
        // restriction.
        dvh.updateActionInset(adapter.onSyncClick != null && !item.hasRestriction("sync"));


        // Exactly one preview area ends up visible. Checks run in the order audio, image, video,
        // text, PDF, other document, so a note matching several checks takes the first.
        if (item.isAnyAudio()) {
            itemNoteCardBinding.layoutContentPreview.setVisibility(8);
            itemNoteCardBinding.ivImagePreview.setVisibility(8);
            itemNoteCardBinding.layoutVideoPreview.setVisibility(8);
            itemNoteCardBinding.layoutDocumentPreview.setVisibility(8);
            itemNoteCardBinding.layoutAudioPlayer.setVisibility(0);
            // Audio shows the player and takes its current progress from the holder.
            dvh.updateAudioProgress();
        } else if (item.isImageNote()) {
            itemNoteCardBinding.layoutContentPreview.setVisibility(8);
            itemNoteCardBinding.ivImagePreview.setVisibility(0);
            itemNoteCardBinding.layoutVideoPreview.setVisibility(8);
            itemNoteCardBinding.layoutDocumentPreview.setVisibility(8);
            itemNoteCardBinding.layoutAudioPlayer.setVisibility(8);
            ShapeableImageView shapeableImageView = itemNoteCardBinding.ivImagePreview;
            // The local file is loaded into the preview through an image request built fresh on
            // each bind and bound to the target view by configureImageRequest.
            File imageFile = new File(item.getLocalPath());
            ImageLoader imageLoader = Coil.imageLoader(shapeableImageView.getContext());
            ImageRequest.Builder imageRequestBuilder = new ImageRequest.Builder(shapeableImageView.getContext());
            imageRequestBuilder.data(imageFile);
            imageRequestBuilder.target(shapeableImageView);
            imageLoader.enqueue(imageRequestBuilder.build());
        } else if (item.isVideoFile()) {
            itemNoteCardBinding.layoutContentPreview.setVisibility(8);
            itemNoteCardBinding.ivImagePreview.setVisibility(8);
            itemNoteCardBinding.layoutVideoPreview.setVisibility(0);
            itemNoteCardBinding.layoutDocumentPreview.setVisibility(8);
            itemNoteCardBinding.layoutAudioPlayer.setVisibility(8);
            String localPath = item.getLocalPath();
            ShapeableImageView shapeableImageView2 = itemNoteCardBinding.ivVideoThumbnail;
            File videoFile = new File(localPath);
            ImageLoader imageLoader2 = Coil.imageLoader(shapeableImageView2.getContext());
            ImageRequest.Builder imageRequestBuilder2 = new ImageRequest.Builder(shapeableImageView2.getContext());
            imageRequestBuilder2.data(videoFile);
            imageRequestBuilder2.target(shapeableImageView2);
            // Same path as the image preview, plus a VideoFrameOption on the request for the video
            // file.
            imageRequestBuilder2.decoderFactory(new VideoFrameDecoder.Factory());
            imageLoader2.enqueue(imageRequestBuilder2.build());
        } else if (item.isTextFile()) {
            itemNoteCardBinding.layoutContentPreview.setVisibility(0);
            itemNoteCardBinding.ivImagePreview.setVisibility(8);
            itemNoteCardBinding.layoutVideoPreview.setVisibility(8);
            itemNoteCardBinding.layoutDocumentPreview.setVisibility(8);
            itemNoteCardBinding.layoutAudioPlayer.setVisibility(8);
            // Renders the markdown preview when one exists. Otherwise it clears text left over
            // from the previous note.
            if (item.getRenderedPreview() != null) {
                Context context = itemNoteCardBinding.getRoot().getContext();
                context.getClass();
                markdown.get(context).render(itemNoteCardBinding.tvContent, item.getRenderedPreview());
                // Removing the movement method stops the preview text from handling touches
                // itself, so taps reach the card.
                itemNoteCardBinding.tvContent.setMovementMethod(null);
            } else {
                itemNoteCardBinding.tvContent.setText("");
            }
        } else if (item.isPdfFile()) {
            itemNoteCardBinding.layoutContentPreview.setVisibility(8);
            itemNoteCardBinding.ivImagePreview.setVisibility(8);
            itemNoteCardBinding.layoutVideoPreview.setVisibility(8);
            itemNoteCardBinding.layoutDocumentPreview.setVisibility(0);
            itemNoteCardBinding.layoutAudioPlayer.setVisibility(8);
            Job coroutineJob2 = dvh.progressJob;
            if (coroutineJob2 != null) {
                coroutineJob2.cancel(null);
            }
            String localPath2 = item.getLocalPath();
            localPath2.getClass();
            // The extension is the text after the last dot, lower-cased with Locale.ROOT so that
            // "a.PDF" gives "pdf" on any device locale. Any other extension falls back to the
            // generic document icon.
            String extension = StringUtils2.substringAfterLast(localPath2, '.', "").toLowerCase(Locale.ROOT);
            extension.getClass();
            if (extension.equals("pdf")) {
                itemNoteCardBinding.ivDocumentPreview.setVisibility(8);
                itemNoteCardBinding.ivDocumentIcon.setVisibility(8);
                // Both preview views are hidden first. The thumbnail work runs as a coroutine
                // whose job is stored in progressJob, so the next bind of this holder cancels it.
                dvh.progressJob = new ImageTask(item, itemNoteCardBinding, dvh).launch();
            } else {
                dvh.bindDocumentIcon(item);
            }
        } else if (item.isOtherDocumentFile()) {
            itemNoteCardBinding.layoutContentPreview.setVisibility(8);
            itemNoteCardBinding.ivImagePreview.setVisibility(8);
            itemNoteCardBinding.layoutVideoPreview.setVisibility(8);
            itemNoteCardBinding.layoutDocumentPreview.setVisibility(0);
            itemNoteCardBinding.layoutAudioPlayer.setVisibility(8);
            dvh.bindDocumentIcon(item);
        } else {
            itemNoteCardBinding.layoutContentPreview.setVisibility(0);
            itemNoteCardBinding.ivImagePreview.setVisibility(8);
            itemNoteCardBinding.layoutVideoPreview.setVisibility(8);
            itemNoteCardBinding.layoutDocumentPreview.setVisibility(8);
            itemNoteCardBinding.layoutAudioPlayer.setVisibility(8);
            if (item.getRenderedPreview() != null) {
                Context context2 = itemNoteCardBinding.getRoot().getContext();
                context2.getClass();
                markdown.get(context2).render(itemNoteCardBinding.tvContent, item.getRenderedPreview());
                itemNoteCardBinding.tvContent.setMovementMethod(null);
            } else {
                itemNoteCardBinding.tvContent.setText("");
            }
        }
        ImageView ivTypeIcon = itemNoteCardBinding.ivTypeIcon;
        Map labelResMap = NoteIconRenderer.LABEL_RES;
        String sourceValue = item.getSource().getValue();
        String categoryValue = item.getCategory().getValue();
        int iconRes;
        // File notes pick their icon from the lower-cased source, others from the icon map
        if (categoryValue.equals("File")) {
            String sourceKey = sourceValue.toLowerCase(Locale.ROOT);
            // Starts at the same resource as the "file" case. A source that matches no case, such
            // as "unknown", keeps it because fileIconRes stays null.
            iconRes = R.drawable.ic_file_type_file;
            Integer fileIconRes = null;
            // Keys match after lower-casing, so a source of "PDF" hits the "pdf" case.
            switch (sourceKey) {
                case "collection":
                    fileIconRes = R.drawable.ic_file_type_collection;
                    break;
                case "parsedcontent":
                    fileIconRes = R.drawable.ic_file_type_parsedcontent;
                    break;
                case "journal":
                    fileIconRes = R.drawable.ic_file_type_journal;
                    break;
                case "aichat":
                    fileIconRes = R.drawable.ic_file_type_aichat;
                    break;
                case "claude":
                    fileIconRes = R.drawable.ic_file_type_claude;
                    break;
                case "cursor":
                    fileIconRes = R.drawable.ic_file_type_cursor;
                    break;
                case "folder":
                    fileIconRes = R.drawable.ic_file_type_folder;
                    break;
                case "gemini":
                    fileIconRes = R.drawable.ic_file_type_gemini;
                    break;
                case "meetingtranscript":
                    fileIconRes = R.drawable.ic_file_type_meetingtranscript;
                    break;
                case "podcastoverview":
                    fileIconRes = R.drawable.ic_file_type_podcastoverview;
                    break;
                case "podcast":
                    fileIconRes = R.drawable.ic_file_type_podcast;
                    break;
                case "pdf":
                    fileIconRes = R.drawable.ic_file_type_pdf;
                    break;
                case "ppl":
                    fileIconRes = R.drawable.ic_file_type_ppl;
                    break;
                case "ppt":
                    fileIconRes = R.drawable.ic_file_type_ppt;
                    break;
                case "chat":
                    fileIconRes = R.drawable.ic_file_type_chat;
                    break;
                case "code":
                    fileIconRes = R.drawable.ic_file_type_code;
                    break;
                case "file":
                    fileIconRes = R.drawable.ic_file_type_file;
                    break;
                case "grok":
                    fileIconRes = R.drawable.ic_file_type_grok;
                    break;
                case "html":
                    fileIconRes = R.drawable.ic_file_type_html;
                    break;
                case "mail":
                    fileIconRes = R.drawable.ic_file_type_mail;
                    break;
                case "note":
                    fileIconRes = R.drawable.ic_file_type_note;
                    break;
                case "page":
                    fileIconRes = R.drawable.ic_file_type_page;
                    break;
                case "text":
                    fileIconRes = R.drawable.ic_file_type_text;
                    break;
                case "word":
                    fileIconRes = R.drawable.ic_file_type_word;
                    break;
                case "audio":
                    fileIconRes = R.drawable.ic_file_type_audio;
                    break;
                case "codex":
                    fileIconRes = R.drawable.ic_file_type_codex;
                    break;
                case "excel":
                    fileIconRes = R.drawable.ic_file_type_excel;
                    break;
                case "image":
                    fileIconRes = R.drawable.ic_file_type_image;
                    break;
                case "slack":
                    fileIconRes = R.drawable.ic_file_type_slack;
                    break;
                case "table":
                    fileIconRes = R.drawable.ic_file_type_table;
                    break;
                case "video":
                    fileIconRes = R.drawable.ic_file_type_video;
                    break;
                case "localaudiooverview":
                    fileIconRes = R.drawable.ic_file_type_localaudiooverview;
                    break;
                case "deepseek":
                    fileIconRes = R.drawable.ic_file_type_deepseek;
                    break;
                case "chatgpt":
                    fileIconRes = R.drawable.ic_file_type_chatgpt;
                    break;
                case "meeting":
                    fileIconRes = R.drawable.ic_file_type_meeting;
                    break;
                case "claudecode":
                    fileIconRes = R.drawable.ic_file_type_claudecode;
                    break;
                case "localaudiotranscript":
                    fileIconRes = R.drawable.ic_file_type_localaudiotranscript;
                    break;
                case "genspark":
                    fileIconRes = R.drawable.ic_file_type_genspark;
                    break;
                case "podcasttranscript":
                    fileIconRes = R.drawable.ic_file_type_podcasttranscript;
                    break;
                default:
                    break;
            }
            if (fileIconRes != null) {
                iconRes = fileIconRes;
            }
        } else if (!sourceValue.equals("Page") && !sourceValue.equals("Manual") || !categoryValue.equals("Collection")) {
            Map iconResMap = NoteIconRenderer.ICON_RES;
            // Source takes priority over category. If neither key is in ICON_RES, a fixed fallback
            // resource is used.
            Integer sourceIcon = (Integer) iconResMap.get(sourceValue);
            if (sourceIcon != null) {
                iconRes = sourceIcon.intValue();
            } else {
                Integer categoryIcon = (Integer) iconResMap.get(categoryValue);
                iconRes = categoryIcon != null ? categoryIcon.intValue() : R.drawable.ic_note_category_default;
            }
        } else {
            iconRes = R.drawable.ic_note_category_note;
        }
        ivTypeIcon.setImageResource(iconRes);
        TextView tvType = itemNoteCardBinding.tvType;
        String typeLabel;
        // Voice memos always get one fixed string. Other notes try LABEL_RES by source, then by
        // category, and otherwise show the raw category value; category "Note" with neither key
        // mapped displays "Note".
        if (item.getRecordingMode() == RecordingMode.VOICE_MEMO) {
            typeLabel = itemNoteCardBinding.getRoot().getContext().getString(R.string.note_type_voice_memo);
        } else {
            Context context3 = itemNoteCardBinding.getRoot().getContext();
            String labelSource = item.getSource().getValue();
            typeLabel = item.getCategory().getValue();
            Map labelRes = NoteIconRenderer.LABEL_RES;
            Integer sourceLabel = (Integer) labelRes.get(labelSource);
            if (sourceLabel != null) {
                typeLabel = context3.getString(sourceLabel.intValue());
            } else {
                Integer categoryLabel = (Integer) labelRes.get(typeLabel);
                if (categoryLabel != null) {
                    typeLabel = context3.getString(categoryLabel.intValue());
                }
            }
        }
        tvType.setText(typeLabel);
        TextView tvTime = itemNoteCardBinding.tvTime;
        // Style 3 is DateFormat.SHORT, formatted in the configuration's first locale from the
        // accessAt millisecond timestamp.
        tvTime.setText(DateFormat.getTimeInstance(3, tvTime.getResources().getConfiguration().getLocales().get(0))
                .format(new Date(item.getAccessAt())));
        dvh.bindSyncStatus(item);
        // One of two resources, chosen by isFavorited.
        itemNoteCardBinding.ivFavorite.setImageResource(item.isFavorited() ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
        // Listeners are replaced on every bind, so they act on the holder's current note rather
        // than one from an earlier bind.
        itemNoteCardBinding.layoutFavorite.setOnClickListener(new NoteCardClickListener(dvh, adapter, 2));
        itemNoteCardBinding.layoutDeleteAction.setOnClickListener(new NoteCardClickListener(dvh, adapter, 3));
        // This listener captures the item itself instead of reading it from the holder.
        itemNoteCardBinding.layoutSyncStatus.setOnClickListener(new NoteCardClickListener(dvh, adapter, 4));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        parent.getClass();
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        ItemNoteCardBinding inflate = ItemNoteCardBinding.inflate(from, parent, false);
        inflate.getClass();
        return new NoteCardViewHolder(this, inflate);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        NoteCardViewHolder holderRef = (NoteCardViewHolder) holder;
        super.onViewRecycled(holderRef);
        SwipeHelper swipeHelper = this.swipeHelper;
        if (swipeHelper == null) {
            return;
        }
        if (ObjectUtils.areEqual(swipeHelper.openHolder, holderRef)) {
            swipeHelper.openHolder = null;
        }
        if (ObjectUtils.areEqual(swipeHelper.activeHolder, holderRef)) {
            swipeHelper.activeHolder = null;
            swipeHelper.active = false;
        }
        // Stops any running swipe animation before zeroing the offset; otherwise the animation
        // could move the view again after the reset.
        View view = SwipeHelper.foregroundViewOf(holderRef);
        if (view != null) {
            final ViewPropertyAnimator animate = view.animate();
            if (animate != null) {
                animate.cancel();
            }
        }
        if (view != null) {
            view.setTranslationX(0.0f);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        NoteCardViewHolder holderRef = (NoteCardViewHolder) holder;
        payloads.getClass();
        NoteTuple display = (NoteTuple) differ.getCurrentList().get(position);
        if (display instanceof RecordingTask) {
            holderRef.bind(((RecordingTask) display).card);
            return;
        }
        if (payloads.contains("playback_state")) {
            holderRef.updateAudioProgress();
        } else if (payloads.contains("sync_state")) {
            // Uses the item stored by the last full bind. A holder that was never fully bound has
            // none and is skipped.
            NoteItem item = holderRef.currentItem;
            if (item != null) {
                holderRef.bindSyncStatus(item);
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Returns the note at a position, or null when that row is a recording card. The position must
     * lie within currentList, or get throws.
     */
    public static final NoteItem getNoteItem(NoteListAdapter adapter, int position) {
        Object item = adapter.differ.getCurrentList().get(position);
        NoteEvent noteEvent = item instanceof NoteEvent ? (NoteEvent) item : null;
        if (noteEvent != null) {
            return noteEvent.item;
        }
        return null;
    }

}
