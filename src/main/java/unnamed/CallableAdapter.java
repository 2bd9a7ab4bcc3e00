/*
 * Runs one of many small no-argument actions, chosen by dispatchId, against the receiver object
 * held by the FunctionReference base, so one class can stand in for many method references. Each
 * branch casts receiver to the type it expects. Most branches return Unit, while a few return a
 * value such as credentials, an HTML page or a RemoteConnection. The popup menu built in branch 17
 * creates more CallableAdapter instances on the same ThumbnailRenderer, so tapping one of its rows
 * re-enters invoke at a branch from 18 to 24.
 */
package unnamed;
import kotlin.Result.Failure;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.builders.ListBuilder;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import ai.brironex.MainActivity;
import ai.brironex.R;
import ai.brironex.BrironexApp;
import ai.brironex.databinding.ItemPopMenuBinding;
import ai.brironex.ui.editor.NativeBridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.pdf.view.PdfView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CallableAdapter extends FunctionReference implements Function0 {
    /**
     * Selects the branch of invoke and is fixed at construction; it must agree with the receiver's
     * type, because each branch casts receiver without checking and a mismatch fails with
     * ClassCastException.
     */
    public final int dispatchId;

    /**
     * The first six arguments go to FunctionReference. The nested constructions in this file pass
     * arity 0, the target object, its class, the method name, its JVM signature and flags 0, and
     * put the branch id last.
     */
    public CallableAdapter(int i, Object obj, Class cls, String str, String str2, int i2, int i3) {
        super(i,
                obj, cls, str, str2, i2);
        this.dispatchId = i3;
    }

    /**
     * Each call runs its branch body again, and this class keeps nothing between calls, so calling
     * twice repeats the side effects, such as exporting twice or opening a second dialog.
     */
    @Override
    public final Object invoke() {
        // The catch covers every branch, so exceptions thrown on purpose below, such as
        // RemoteAccessException or the uninitialized-property errors, reach the caller as the same
        // throwable rather than wrapped.
        try {
            switch (this.dispatchId) {
                // Branches 0, 1 and 3 behave the same: each returns what
                // TokenManager.loadCredentials returns and never touches receiver.
                case 0:
                    return TokenManager.loadCredentials();
                case 1:
                    return TokenManager.loadCredentials();
                case 2:
                    // Builds a minimal standalone HTML page whose body is one localized message
                    // from the app's resources; the receiver is only null-checked through getClass
                    // and is not otherwise used.
                    ErrorPageRenderer errorPageRenderer = (ErrorPageRenderer) this.receiver;
                    errorPageRenderer.getClass();
                    BrironexApp.Companion.getClass();
                    String string = AppProvider.requireApp().getString(2131755084);
                    // The ampersand must be escaped first. For a message a<b&c, replacing & gives
                    // a<b&amp;c and then < gives a&lt;b&amp;c; escaping < first would turn the new
                    // &lt; into &amp;lt; on the ampersand pass. Quotes are left alone because the
                    // text lands in element content, not in an attribute.
                    return HashUtils.joinParts("<!doctype html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>lumen</title></head><body style=\"font:17px sans-serif;text-align:center;padding:30vh 24px 0\">",
                            StringUtils.replace(StringUtils.replace(StringUtils.replace(string, "&", "&amp;"), "<", "&lt;"), ">", "&gt;"),
                            "</body></html>");
                case 3:
                    return TokenManager.loadCredentials();
                case 4:
                    // Branches 4 and 5 return values read from their receivers, and branch 6 runs
                    // the unbind confirmation and returns Unit.
                    return DesktopPdfFragment.getDesktopDeviceId((DesktopPdfFragment) this.receiver);
                case 5:
                    return ((RecordingController) this.receiver).getSessionInfo();
                case 6:
                    ((MainActivity) this.receiver).confirmPersonalUnbind();
                    return Unit.INSTANCE;
                case 7:
                    return ((MainActivity) this.receiver).wechatSettingsAccount$app_release();
                case 8:
                    // Branches 8 and 10 are identical, and both return the bridge's boundDesktop
                    // result.
                    return ((NativeBridge) this.receiver).boundDesktop();
                case 9:
                    return ((NoteEditorHost) this.receiver).canShowFileActions();
                case 10:
                    return ((NativeBridge) this.receiver).boundDesktop();
                case 11:
                    // Exports the renderer's file under its fileName. Branch 18 does exactly the
                    // same thing and is the one the menu's save row calls.
                    ThumbnailRenderer exportingRenderer = (ThumbnailRenderer) this.receiver;
                    exportingRenderer.exporter.export(exportingRenderer.file, exportingRenderer.fileName);
                    return Unit.INSTANCE;
                // Branches 12 and 13 both recompute which back callbacks are enabled.
                case 12:
                    ((OnBackPressedDispatcher) this.receiver).updateEnabledCallbacks2();
                    return Unit.INSTANCE;
                case 13:
                    ((OnBackPressedDispatcher) this.receiver).updateEnabledCallbacks2();
                    return Unit.INSTANCE;
                case 14:
                    ((ImagePickerDialog) this.receiver).dismiss();
                    return Unit.INSTANCE;
                case 15:
                    // Handles the dialog's primary action. Outside crop mode it finishes the
                    // dialog with the edited results, and in crop mode it applies the current
                    // item's polygon to the selected item.
                    ImagePickerDialog imagePickerDialog = (ImagePickerDialog) this.receiver;
                    ArrayList arrayList = imagePickerDialog.items;
                    PickerItem pickerItemCurrentItem = imagePickerDialog.currentItem();
                    if (pickerItemCurrentItem.mode != EditMode.CROP) {
                        // Stays open while an edited item has no result image yet.
                        if (arrayList == null || !arrayList.isEmpty()) {
                            Iterator pending = arrayList.iterator();
                            while (pending.hasNext()) {
                                PickerItem pendingItem = (PickerItem) pending.next();
                                if (pendingItem.mode != EditMode.ORIGINAL && pendingItem.resultImage() == null) {
                                    return Unit.INSTANCE;
                                }
                            }
                        }
                        // Uris and items are paired by position, and an item whose resultImage is
                        // null is dropped instead of being stored with a null value.
                        ArrayList arrayListZipped = CollectionUtils.zip(imagePickerDialog.uris, arrayList);
                        ArrayList arrayList2 = new ArrayList();
                        Iterator it = arrayListZipped.iterator();
                        while (it.hasNext()) {
                            Pair pair = (Pair) it.next();
                            Uri uri = (Uri) pair.getFirst();
                            PickerItem pickerItem = (PickerItem) pair.getSecond();
                            ImageData imageDataA = pickerItem.resultImage();
                            Pair pair2 = null;
                            if (imageDataA != null) {
                                pair2 = new Pair(uri, imageDataA);
                            }
                            if (pair2 != null) {
                                arrayList2.add(pair2);
                            }
                        }
                        // The result map is assigned before dismiss, so it is already set while
                        // the dismissal runs.
                        imagePickerDialog.imageMap = MapCapacity.copyOf(arrayList2);
                        imagePickerDialog.dismiss();
                    } else {
                        // In crop mode nothing happens until a polygon has been set on the current
                        // item.
                        Polygon polygon = pickerItemCurrentItem.polygon;
                        if (polygon != null) {
                            int i3 = imagePickerDialog.selectedIndex;
                            ImageData imageData = pickerItemCurrentItem.croppedImage;
                            // If the cached crop was made from this exact polygon and isUpToDate
                            // accepts it, the item is only reloaded and the UI refreshed;
                            // otherwise a new crop is computed in a coroutine.
                            if (Intrinsics.areEqual(imageData != null ? imageData.polygon : null, polygon) && pickerItemCurrentItem.isUpToDate(imageData)) {
                                imagePickerDialog.reloadItem(i3);
                                imagePickerDialog.updateUi();
                            } else {
                                // The primary button is disabled before the crop job is launched,
                                // and the job handle is kept in loadJob.
                                imagePickerDialog.primaryButton.setEnabled(false);
                                imagePickerDialog.loadJob = CoroutineLauncher.launch(imagePickerDialog.scope, null, null, new ResolveUriContinuation(imagePickerDialog, i3, polygon, pickerItemCurrentItem, imageData, null), 3);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                case 16:
                    ((ThumbnailRenderer) this.receiver).showPopupMenu();
                    return Unit.INSTANCE;
                case 17:
                    ThumbnailRenderer thumbnailRenderer = (ThumbnailRenderer) this.receiver;
                    // Rebuilds the menu from scratch on every call, and any popup that is already
                    // open is dismissed first, so this branch never leaves two menus showing.
                    Activity activity = thumbnailRenderer.activity;
                    PopupWindow popupWindow = thumbnailRenderer.popupWindow;
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    LinearLayout linearLayout = new LinearLayout(activity);
                    linearLayout.setOrientation(1);
                    ScrollView scrollView = new ScrollView(activity);
                    scrollView.addView(linearLayout);
                    // The popup is 220dp wide, wraps its content height and is focusable, and the
                    // ScrollView lets a long list of rows fit on screen.
                    PopupWindow popupWindow2 = new PopupWindow(scrollView, thumbnailRenderer.dp(220), -2, true);
                    ListBuilder listBuilderCreateListBuilder = ColumnOrders.createListBuilder();
                    DelegateSource delegateSource = thumbnailRenderer.viewer.source;
                    PdfView pdfView = thumbnailRenderer.getPages$app_release();
                    // Viewer actions need both a document source and a PdfView; when either is
                    // null, only the file actions appear.
                    if (delegateSource != null && pdfView != null) {
                        // This row is added only on API 30 or later when the SDK extension version
                        // is at least 13.
                        if (Build.VERSION.SDK_INT >= 30 && PlatformCompat.getExtensionVersion31() >= 13) {
                            listBuilderCreateListBuilder.add(thumbnailRenderer.createMenuItem(2131165447, 2131755549, new HoldActionImpl(thumbnailRenderer, 29)));
                        }
                        // Thumbnail and jump rows appear only for documents with more than one
                        // page, and their CallableAdapter instances re-enter invoke at branches 22
                        // and 23.
                        if (thumbnailRenderer.getPageCount$app_release() > 1) {
                            listBuilderCreateListBuilder.add(thumbnailRenderer.createMenuItem(2131165455, 2131755614, new CallableAdapter(0, thumbnailRenderer, ThumbnailRenderer.class, "showThumbnails", "showThumbnails()V", 0, 22)));
                            listBuilderCreateListBuilder.add(thumbnailRenderer.createMenuItem(2131165450, 2131755573, new CallableAdapter(0, thumbnailRenderer, ThumbnailRenderer.class, "showJump", "showJump()V", 0, 23)));
                        }
                        listBuilderCreateListBuilder.add(thumbnailRenderer.createMenuItem(2131165448, 2131755550, new ActionDispatcher(thumbnailRenderer, pdfView, delegateSource, 15)));
                        listBuilderCreateListBuilder.add(thumbnailRenderer.createMenuItem(2131165456, 2131755615, new PdfViewZoomAction(pdfView, 0)));
                        listBuilderCreateListBuilder.add(thumbnailRenderer.createMenuItem(2131165457, 2131755616, new PdfViewZoomAction(pdfView, 1)));
                        // The rotate row re-enters invoke at branch 24.
                        listBuilderCreateListBuilder.add(thumbnailRenderer.createMenuItem(2131165453, 2131755608, new CallableAdapter(0, thumbnailRenderer, ThumbnailRenderer.class, "rotateClockwise", "rotateClockwise()V", 0, 24)));
                    }
                    ListBuilder viewerItems = ColumnOrders.buildList(listBuilderCreateListBuilder);
                    // A fileActions list already set on the renderer replaces the default rows
                    // entirely. The defaults are save, details, share and, for web URLs, copy
                    // link, which map to branches 18, 19, 20 and 21.
                    List list = thumbnailRenderer.fileActions;
                    if (list == null) {
                        ListBuilder fileActionsBuilder = ColumnOrders.createListBuilder();
                        fileActionsBuilder.add(thumbnailRenderer.createMenuItem(2131165446, 2131755546, new CallableAdapter(0, thumbnailRenderer, ThumbnailRenderer.class, "saveOriginal", "saveOriginal()V", 0, 18)));
                        fileActionsBuilder.add(thumbnailRenderer.createMenuItem(2131165449, 2131755548, new CallableAdapter(0, thumbnailRenderer, ThumbnailRenderer.class, "showDetails", "showDetails()V", 0, 19)));
                        fileActionsBuilder.add(thumbnailRenderer.createMenuItem(2131165454, 2131755612, new CallableAdapter(0, thumbnailRenderer, ThumbnailRenderer.class, "share", "share()V", 0, 20)));
                        String url = thumbnailRenderer.url;
                        if (url != null && (StringsJVM.startsWith$default(url, "http://", true) || StringsJVM.startsWith$default(url, "https://", true))) {
                            fileActionsBuilder.add(thumbnailRenderer.createMenuItem(2131165451, 2131755544, new CallableAdapter(0, thumbnailRenderer, ThumbnailRenderer.class, "copyLink", "copyLink()V", 0, 21)));
                        }
                        list = ColumnOrders.buildList(fileActionsBuilder);
                    }
                    // File actions come first and viewer actions after them, combined by
                    // mergeDistinct.
                    for (FileAction item : (ArrayList<FileAction>) CollectionUtils.mergeDistinct(list, viewerItems)) {
                        // A divider separates the file actions from the viewer actions.
                        if (!list.isEmpty() && !viewerItems.isEmpty() && item == viewerItems.get(0)) {
                            Context context = thumbnailRenderer.getContext();
                            View view = new View(context);
                            view.setBackgroundColor(ColorResolver.getColor(view.getContext(), 2131034226));
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, thumbnailRenderer.dp(1));
                            layoutParams.topMargin = thumbnailRenderer.dp(4);
                            layoutParams.bottomMargin = thumbnailRenderer.dp(4);
                            linearLayout.addView(view, layoutParams);
                        }
                        // Each row is inflated without being attached and then added explicitly,
                        // so the rows keep the order of the merged list.
                        ItemPopMenuBinding itemPopMenuBindingInflate = ItemPopMenuBinding.inflate(LayoutInflater.from(activity), linearLayout, false);
                        itemPopMenuBindingInflate.ivIcon.setImageResource(item.icon);
                        itemPopMenuBindingInflate.tvTitle.setText(item.title);
                        itemPopMenuBindingInflate.getRoot_2().setOnClickListener(new ClickHandler2(popupWindow2, 9, item));
                        linearLayout.addView(itemPopMenuBindingInflate.getRoot_2());
                    }
                    // If no row was added at all, the popup is never styled, stored or shown.
                    if (linearLayout.getChildCount() != 0) {
                        popupWindow2.setBackgroundDrawable(DrawableHelper.getDrawable(activity, 2131165336));
                        popupWindow2.setElevation(thumbnailRenderer.dp(8));
                        popupWindow2.setOnDismissListener(new PopupDismissListener2(thumbnailRenderer, popupWindow2, 1));
                        // The popup is stored before it is shown, so the next run of this branch
                        // can dismiss it.
                        thumbnailRenderer.popupWindow = popupWindow2;
                        // The popup is aligned to the end edge of anchorView and shifted 8dp left
                        // and 4dp up.
                        popupWindow2.showAsDropDown(thumbnailRenderer.anchorView, -thumbnailRenderer.dp(8), -thumbnailRenderer.dp(4), 8388613);
                    }
                    return Unit.INSTANCE;
                case 18:
                    // Performs the same export as branch 11 and is the action behind the menu's
                    // save row.
                    ThumbnailRenderer savingRenderer = (ThumbnailRenderer) this.receiver;
                    savingRenderer.exporter.export(savingRenderer.file, savingRenderer.fileName);
                    return Unit.INSTANCE;
                case 19:
                    ThumbnailRenderer detailsRenderer = (ThumbnailRenderer) this.receiver;
                    Context detailsContext = detailsRenderer.activity;
                    // The second line is the page-count text when the count is positive and the
                    // literal PDF otherwise; for example, 0 pages gives PDF.
                    int pageCount = detailsRenderer.getPageCount$app_release();
                    String string2 = pageCount > 0 ? detailsContext.getString(2131755545, Integer.valueOf(pageCount)) : "PDF";
                    Activity detailsActivity = detailsRenderer.activity;
                    MessageDialog messageDialog = new MessageDialog(detailsActivity, 14);
                    String string3 = detailsContext.getString(2131755548);
                    messageDialog.titleView.setText(string3);
                    // The message lines are joined with newlines in this order: file name, page
                    // line, then the file's byte length formatted for display by
                    // Formatter.formatFileSize.
                    messageDialog.setMessage(2131100753, CollectionUtils.joinToString(ArrayUtils.asList(new String[]{detailsRenderer.fileName, string2, Formatter.formatFileSize(detailsRenderer.getContext(), detailsRenderer.file.length())}), "\n", null, null, null, 62));
                    String string4 = detailsContext.getString(2131755135);
                    MessageDialog.createButton$default(messageDialog, -1, string4, false, new DialogButtonAction(messageDialog, 10), 12);
                    messageDialog.show();
                    return Unit.INSTANCE;
                case 20:
                    ThumbnailRenderer thumbnailRenderer2 = (ThumbnailRenderer) this.receiver;
                    thumbnailRenderer2.getClass();
                    Activity activity2 = thumbnailRenderer2.activity;
                    Object shareResult;
                    // Any throwable from building the intent or starting the chooser becomes a
                    // Failure value, so a share error logs a warning and shows an error toast
                    // instead of propagating.
                    try {
                        Uri originalUri = thumbnailRenderer2.getOriginalUri();
                        String originalPdfTitleFallback = thumbnailRenderer2.fileName;
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("application/pdf");
                        intent.putExtra("android.intent.extra.STREAM", originalUri);
                        // The URI goes both into EXTRA_STREAM and into ClipData. Flag 1 is
                        // FLAG_GRANT_READ_URI_PERMISSION, so the app picked in the chooser is
                        // given read access to that URI.
                        intent.setClipData(ClipData.newRawUri(originalPdfTitleFallback, originalUri));
                        intent.addFlags(1);
                        activity2.startActivity(Intent.createChooser(intent, null));
                        shareResult = Unit.INSTANCE;
                    } catch (Throwable th) {
                        shareResult = new Failure(th);
                    }
                    Throwable shareError = ResultUtils.exceptionOrNull(shareResult);
                    if (shareError != null) {
                        Logger4.logger.warn(shareError, "Failed to share the original PDF");
                    }
                    if (shareResult instanceof Failure) {
                        PopupWindow popupWindow3 = ToastUtils.currentToast;
                        String string5 = activity2.getString(2131755613);
                        ToastUtils.showErrorToast(activity2, string5);
                    }
                    return Unit.INSTANCE;
                case 21:
                    ThumbnailRenderer thumbnailRenderer22 = (ThumbnailRenderer) this.receiver;
                    String str = thumbnailRenderer22.url;
                    Activity activity22 = thumbnailRenderer22.activity;
                    // With a null url nothing is copied and no toast appears; otherwise the clip
                    // is labelled with the file name.
                    if (str != null) {
                        Object systemService2 = activity22.getSystemService("clipboard");
                        ((ClipboardManager) systemService2).setPrimaryClip(ClipData.newPlainText(thumbnailRenderer22.fileName, str));
                        PopupWindow popupWindow32 = ToastUtils.currentToast;
                        String string22 = activity22.getString(2131755574);
                        ToastUtils.showSuccessToast(activity22, string22);
                    }
                    return Unit.INSTANCE;
                case 22:
                    ((ThumbnailRenderer) this.receiver).showThumbnails();
                    return Unit.INSTANCE;
                case 23:
                    ThumbnailRenderer thumbnailRenderer3 = (ThumbnailRenderer) this.receiver;
                    thumbnailRenderer3.getClass();
                    // Builds a jump-to-page dialog with a single-line field under a message giving
                    // the valid range, for example 1–12 for a 12-page document.
                    Context context2 = thumbnailRenderer3.activity;
                    EditText editText = new EditText(context2);
                    TextViewUtils.applyTextSize(editText, 2131100755);
                    // Input type 2 is TYPE_CLASS_NUMBER, so the keyboard offers digits.
                    editText.setInputType(2);
                    editText.setSingleLine();
                    editText.setContentDescription(editText.getContext().getString(2131755573));
                    MessageDialog messageDialog2 = new MessageDialog(context2, 14);
                    String string6 = context2.getString(2131755573);
                    messageDialog2.titleView.setText(string6);
                    messageDialog2.setMessage(2131100753, "1–" + thumbnailRenderer3.getPageCount$app_release());
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                    messageDialog2.contentLayout.addView(editText, layoutParams2);
                    String string7 = context2.getString(2131755135);
                    MessageDialog.createButton$default(messageDialog2, -2, string7, false, new DialogButtonAction(messageDialog2, 9), 12);
                    String string8 = context2.getString(2131755551);
                    // The confirm button's ActionDispatcher receives the field, the dialog and the
                    // renderer, and reading the number and jumping happen there.
                    MessageDialog.createButton$default(messageDialog2, -1, string8, false, new ActionDispatcher(editText, messageDialog2, thumbnailRenderer3, 14), 12);
                    messageDialog2.show();
                    // Focus is requested after show, once the field belongs to the dialog's
                    // window.
                    editText.requestFocus();
                    return Unit.INSTANCE;
                case 24:
                    ThumbnailRenderer thumbnailRenderer4 = (ThumbnailRenderer) this.receiver;
                    // Rotation counts quarter turns from 0 to 3 and wraps around: 3 becomes (3 +
                    // 1) % 4 = 0.
                    thumbnailRenderer4.rotation = (thumbnailRenderer4.rotation + 1) % 4;
                    View view2 = thumbnailRenderer4.indicatorView;
                    // The indicator and its coroutine start only when the indicator is not already
                    // visible (0 is VISIBLE). Quick repeated taps therefore still advance the
                    // rotation but do not launch extra coroutines.
                    if (view2.getVisibility() != 0) {
                        view2.setVisibility(0);
                        CoroutineLauncher.launch(thumbnailRenderer4.scope, null, null, new RotateIndicatorCoroutine(thumbnailRenderer4, null), 3);
                    }
                    return Unit.INSTANCE;
                case 25:
                    ((ThumbnailRenderer) this.receiver).dismissPopup();
                    return Unit.INSTANCE;
                case 26:
                    // Falls back to a native list when the finish web page is unavailable, but
                    // only while a page is still held, finishing has not happened and no result is
                    // pending.
                    RecordingFinish recordingFinish = (RecordingFinish) this.receiver;
                    RecordingSetupWebView recordingSetupWebView = recordingFinish.webPage;
                    if (recordingSetupWebView != null && !recordingFinish.finished && recordingFinish.pendingResult == null) {
                        Logger4.logger.warn("Recording finish web page unavailable");
                        // webPage is cleared before release, so a later call finds it null and
                        // does nothing.
                        recordingFinish.webPage = null;
                        recordingSetupWebView.release();
                        Context context3 = recordingFinish.getContext();
                        ListView listView = new ListView(context3);
                        Context context4 = recordingFinish.getContext();
                        TextView textView = new TextView(context4);
                        textView.setText(2131755642);
                        textView.setTextAppearance(android.R.style.TextAppearance_Material_Title);
                        TextViewUtils.applyTextSize(textView, 2131100754);
                        textView.setPadding(recordingFinish.dp(16), recordingFinish.dp(16), recordingFinish.dp(16), recordingFinish.dp(12));
                        // The title is added as a non-selectable header, so clicks on it are not
                        // choices and the three actions sit at list positions 1 to 3.
                        listView.addHeaderView(textView, null, false);
                        Iterable actionLabels = ArrayUtils.asList(new Integer[]{2131755640, 2131755639, 2131755641});
                        Context context5 = recordingFinish.getContext();
                        Context context6 = recordingFinish.getContext();
                        // The three label ids are resolved to strings in the same order they are
                        // listed, which is the order of the rows.
                        ArrayList labels = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(actionLabels));
                        for (Number number : (Iterable<Number>) actionLabels) {
                            labels.add(context6.getString(number.intValue()));
                        }
                        listView.setAdapter(new TextListAdapter(context5, android.R.layout.simple_list_item_1, labels));
                        listView.setOnItemClickListener(new FinishActionClickListener(recordingFinish));
                        recordingFinish.showAsDialog(-2, listView);
                    }
                    return Unit.INSTANCE;
                case 27:
                    RecordingSetupDialog recordingSetupDialog = (RecordingSetupDialog) this.receiver;
                    // Runs only while setup is neither locked nor ready. Setting isReady before
                    // releasing the web view makes later calls skip this branch.
                    if (!recordingSetupDialog.locked && !recordingSetupDialog.isReady) {
                        Logger4.logger.warn("Recording setup web page unavailable");
                        if (!recordingSetupDialog.isReady) {
                            recordingSetupDialog.isReady = true;
                            recordingSetupDialog.webView.release();
                        }
                        View setupView = LayoutInflater.from(recordingSetupDialog.getContext()).inflate(2131427494, null);
                        TextView textView2 = (TextView) setupView.findViewById(R.id.action_language);
                        recordingSetupDialog.languageLabel = textView2;
                        TranscriptLanguage transcriptLanguage = recordingSetupDialog.selectedLanguage;
                        if (transcriptLanguage != null) {
                            LanguageSelection languageSelection = recordingSetupDialog.languageSelection;
                            // The stored language is applied only if the user has neither
                            // interacted with nor canceled the language choice, so an explicit
                            // pick is never overwritten here.
                            if (!languageSelection.userInteracted && !languageSelection.canceled) {
                                languageSelection.language = transcriptLanguage;
                            }
                        }
                        recordingSetupDialog.updateLabel(textView2);
                        textView2.setOnClickListener(new ClickHandler2(recordingSetupDialog, 11, textView2));
                        ((ImageButton) setupView.findViewById(R.id.recording_setup_cancel)).setOnClickListener(new ButtonClickListener(recordingSetupDialog, 0));
                        ((ImageButton) setupView.findViewById(R.id.recording_setup_save)).setOnClickListener(new ButtonClickListener(recordingSetupDialog, 1));
                        recordingSetupDialog.showAsDialog(-2, setupView);
                    }
                    return Unit.INSTANCE;
                case 28:
                    // Builds a RemoteConnection for the current account, using the hub transport
                    // when the account has an id and the relay transport otherwise.
                    RemoteAccess remoteRelayManager = (RemoteAccess) this.receiver;
                    CoroutineScope relayScope = remoteRelayManager.scope;
                    SecureStorage secureStorage = SecureStorage.instance;
                    Account account = SecureStorage.getConfig().currentAccount();
                    RemoteConnection remoteConnection;
                    if (account.id != null) {
                        HubClient hubClient = ContentHelper.primaryInstance.getSessionConfig();
                        if (hubClient == null) {
                            // Without a hub session config, the branch throws a
                            // RemoteAccessException with code authentication_failed instead of
                            // returning a connection.
                            throw new ServiceException("authentication_failed", null, null, 6);
                        }
                        HubClientAdapter hubClientAdapter = new HubClientAdapter(hubClient, 28);
                        // The hub variant passes null where the relay variant passes a
                        // RelayPreparer, and it uses StubSuspendFunction for the plain connect
                        // step.
                        remoteConnection = new RemoteConnection(relayScope, new HubDesktopsLoader(hubClientAdapter, null, 0), new StubSuspendFunction(2, null, 1), null, new HubStatusReader(hubClientAdapter, 0),
                                new HubCloser(hubClientAdapter, null, 0), new HubRoutedConnector(hubClientAdapter, remoteRelayManager, null, 0));
                    } else {
                        RelaySessionHolder sessionHolder = remoteRelayManager.getOrCreateSession(account);
                        RelayClient relayClient = (RelayClient) sessionHolder.client;
                        // Both connect steps are suspend references to the session's RelayClient,
                        // carried by SuspendCallableAdapter with ids 13 and 12.
                        remoteConnection = new RemoteConnection(relayScope, new RelayDesktopsLoader(sessionHolder, null, 0),
                                new SuspendCallableAdapter(2, relayClient, RelayClient.class, "connect",
                                        "connect(Lai/brironex/data/remote/remoteaccess/RemoteAccessDesktop;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
                                        0, 13), new RelayPreparer(remoteRelayManager, account, null, 0), new RelayStatusReader(account, remoteRelayManager, 0),
                                new RelayCloser(sessionHolder, null, 0),
                                new SuspendCallableAdapter(2, relayClient, RelayClient.class, "connectRouted",
                                        "connectRouted(Lai/brironex/data/remote/remoteaccess/RemoteAccessDesktop;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
                                        0, 12));
                    }
                    return remoteConnection;
                // Every other id tears down a RelaySession. Its coroutine scope is canceled before
                // disconnect, and the connection manager's channel is closed after it.
                default:
                    RelaySession relaySession = (RelaySession) this.receiver;
                    CoroutineScope coroutineScope = relaySession.coroutineScope;
                    // An unset coroutineScope or connectionManager throws
                    // UninitializedPropertyAccessException, and the throw null that follows each
                    // one is never reached.
                    if (coroutineScope == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
                        throw null;
                    }
                    AndroidUtils.cancelScope(coroutineScope);
                    relaySession.disconnect();
                    ConnectionManager connectionManager = relaySession.connectionManager;
                    if (connectionManager != null) {
                        ((ClosableChannel) connectionManager.channel).close();
                        return Unit.INSTANCE;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("connectionManager");
                    throw null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from Kotlin code without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown as
        // it is, and the RuntimeException return type is never actually produced.
        throw (T) thrown;
    }
}
