/*
 * Runs one of two coroutine bodies over a recording file and its note, chosen by which. Selector 0
 * builds a JSON summary of the note and the file's state. Selector 1 copies a ready M4A file into
 * a fresh folder under the cache and returns the copy. invoke makes a new instance through create
 * and runs invokeSuspend on it with the unit value. create keeps the selector by calling the
 * matching constructor, because only the order of the constructor arguments sets which.
 */
package unnamed;

import ai.brironex.data.model.NoteItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public final class RecordingExportTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int which;
    public final File file;
    public final RecordingPlayer player;
    public final NoteItem note;

    /**
     * Putting the file first selects the export body, which = 1.
     */
    public RecordingExportTask(File file, RecordingPlayer recordingPlayer, NoteItem noteItem, Continuation continuation) {
        super(2, continuation);
        this.which = 1;
        this.file = file;
        this.player = recordingPlayer;
        this.note = noteItem;
    }

    /**
     * Putting the player first selects the summary body, which = 0.
     */
    public RecordingExportTask(RecordingPlayer recordingPlayer, NoteItem noteItem, File file, Continuation continuation) {
        super(2, continuation);
        this.which = 0;
        this.player = recordingPlayer;
        this.note = noteItem;
        this.file = file;
    }

    @Override
    public final Object invoke(Object scopeArg, Object continuationArg) {
        int i = this.which;
        Object unit = Unit.INSTANCE;
        kotlinx.coroutines.CoroutineScope taskScope = (kotlinx.coroutines.CoroutineScope) scopeArg;
        Continuation continuation = (Continuation) continuationArg;
        // Both branches do the same thing. The body that actually runs is chosen later by the new
        // instance's which.
        switch (i) {
            case 0:
                return ((RecordingExportTask) create(taskScope, continuation)).invokeSuspend(unit);
            default:
                return ((RecordingExportTask) create(taskScope, continuation)).invokeSuspend(unit);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        int i = this.which;
        NoteItem noteItem = this.note;
        File file = this.file;
        RecordingPlayer recordingPlayer = this.player;
        switch (i) {
            case 0:
                return new RecordingExportTask(recordingPlayer, noteItem, file, continuation);
            default:
                return new RecordingExportTask(file, recordingPlayer, noteItem, continuation);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int i = this.which;
        NoteItem noteItem = this.note;
        RecordingPlayer recordingPlayer = this.player;
        File file = this.file;
        switch (i) {
            case 0:
                // A failed resume result is rethrown before any work starts.
                ResultUtils.throwOnFailure(result);
                String title = noteItem.getTitle();
                long createdAt = noteItem.getCreatedAt();
                // duration stays 0 when the path is missing or is not a regular file.
                long duration = 0;
                if (file.isFile()) {
                    String path = file.getPath();
                    path.getClass();
                    String durationText = AudioMetadataReader.read(file).get("duration");
                    duration = durationText == null ? 0 : Long.parseLong(durationText);
                }
                // org.json declares JSONException, which these puts of plain values never throw.
                try {
                    JSONObject put = new JSONObject().put("title", title).put("createdAt", createdAt).put("duration", duration);
                    // available needs a non-empty regular file. exportable also needs an m4a
                    // extension, matched without regard to case, so a .M4A file counts.
                    boolean available = file.isFile() && file.length() > 0;
                    return put.put("available", available)
                            .put("exportable", available && FileUtils.getExtension(file).equalsIgnoreCase("m4a"));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            default:
                ResultUtils.throwOnFailure(result);
                // Exports live in recording-exports under the app cache, with one random-UUID
                // folder per call.
                File exportRoot = new File(recordingPlayer.host.getCacheDir(), "recording-exports");
                String title2 = noteItem.getTitle();
                title2.getClass();
                File file3 = null;
                // This uses the same readiness rule as exportable in the summary body. If the file
                // is not ready, no copy is made and Logger2.illegalArgument runs instead.
                if (file.isFile() && file.length() > 0 && FileUtils.getExtension(file).equalsIgnoreCase("m4a")) {
                    exportRoot.mkdirs();
                    File[] listFiles = exportRoot.listFiles();
                    if (listFiles != null) {
                        // Drop export folders older than one day.
                        long currentTimeMillis = System.currentTimeMillis() - 86400000;
                        // Only directories can be picked, so loose files in the export root are
                        // left alone. For example, a folder last modified 25 hours ago is older
                        // than now minus 86400000 ms and gets deleted.
                        ArrayList arrayList = new ArrayList();
                        for (File file4 : listFiles) {
                            if (file4.isDirectory() && file4.lastModified() < currentTimeMillis) {
                                arrayList.add(file4);
                            }
                        }
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            File file5 = (File) it.next();
                            file5.getClass();
                            FileUtils.deleteRecursively(file5);
                        }
                    }
                    File file6 = new File(exportRoot, UUID.randomUUID().toString());
                    // mkdirs returns false when the folder could not be made or already exists. In
                    // that case the illegalState call runs and nothing is copied.
                    if (file6.mkdirs()) {
                        // Path separators, characters reserved in Windows file names, and control
                        // characters are each replaced with an underscore. For example, a/b:c
                        // becomes a_b_c.
                        Pattern compile = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");
                        compile.getClass();
                        String replaceAll = compile.matcher(title2).replaceAll("_");
                        replaceAll.getClass();
                        String fileName = StringUtils2.truncate(80, StringUtils2.trimChars(replaceAll, ' ', '.'));
                        // If the cleaned title ends up blank, the file is named Recording.m4a
                        // instead.
                        if (StringUtils2.isBlank(fileName)) {
                            fileName = "Recording";
                        }
                        File file7 = new File(file6, fileName.concat(".m4a"));
                        // If the copy fails, the whole UUID folder is deleted so no partial export
                        // is left behind, and the exception is passed on to the caller.
                        try {
                            FileUtils.copyFile(file, file7);
                            file3 = file7;
                        } catch (Exception e) {
                            FileUtils.deleteRecursively(file6);
                            throw e;
                        }
                    } else {
                        Logger2.illegalState("Check failed.");
                    }
                } else {
                    Logger2.illegalArgument("M4A is not ready");
                }
                // This is non-null only when the copy succeeded.
                return file3;
        }
    }
}
