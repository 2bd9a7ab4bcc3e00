package unnamed;

import ai.brironex.data.sync.FileTimes;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.io.CloseableKt;
import kotlin.text.Regex;

public final class MeetingHighlightStore {
    public static final Regex FILE_NAME_PATTERN = new Regex("[A-Za-z0-9_-]+");
    public final File rootDir;
    public final Object lock;

    public MeetingHighlightStore(File rootDir) {
        this.rootDir = rootDir;
        lock = new Object();
    }

    public final HighlightItem saveHighlight(String meetingId, DesktopKey desktop,
                        String fileName, String mimeType, long offsetMs, FileTimes fileTimes, UriStreamOpener openSource) {
        try {
            meetingId.getClass();
            fileName.getClass();
            if (StringUtils2.isBlank(fileName) || StringUtils2.contains(fileName, '\u0000') || offsetMs < 0L) {
                Logger2.failRequirement("Failed requirement.");
                return null;
            }
            MeetingRecord record = readMeeting(meetingId);
            if (!ObjectUtils.areEqual(record != null ? record.desktop : null, desktop) || record.recordedAt != null) {
                return null;
            }
            HighlightItem item = new HighlightItem(Objects.requireNonNull(UUID.randomUUID().toString()), fileName,
                    mimeType, offsetMs, fileTimes);
            File destination = getHighlightFile(meetingId, item);
            File parentDir = destination.getParentFile();
            if (parentDir != null) {
                parentDir.mkdirs();
            }

            // The upload is copied into a pending file first and renamed into place while holding the lock
            File pending = new File(destination.getParentFile(),
                    "." + destination.getName() + "." + UUID.randomUUID() + ".pending");
            Closeable source;
            try {
                source = (Closeable) openSource.invoke();
            } catch (Throwable e) {
                pending.delete();
                throw e;
            }

            File saved = null;
            try {
                try {
                    InputStream input = (InputStream) source;
                    FileOutputStream output = new FileOutputStream(pending);
                    try {
                        byte[] buffer = new byte[8192];
                        long total = 0L;
                        while (true) {
                            int read = input.read(buffer);
                            if (read < 0) {
                                output.getFD().sync();
                                break;
                            }

                            total += (long) read;
                            if (total > 268435456L) {
                                throw new IllegalArgumentException("Meeting highlight exceeds the desktop upload limit");
                            }

                            output.write(buffer, 0, read);
                        }
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(output, e);
                        throw e;
                    }
                    output.close();
                } catch (Throwable e) {
                    CloseableKt.closeFinally(source, e);
                    throw e;
                }
                source.close();

                synchronized (lock) {
                    MeetingRecord current = readMeeting(meetingId);
                    if (ObjectUtils.areEqual(current != null ? current.desktop : null, desktop)
                            && current.recordedAt == null) {
                        if (pending.exists() && pending.length() > 0L) {
                            if (!ObjectUtils.areEqual(pending.getParentFile(), destination.getParentFile())) {
                                throw new IllegalArgumentException("Temporary and destination files must be in the same directory");
                            }
                            if (pending.renameTo(destination)) {
                                saved = destination;
                            }
                        }
                        if (saved == null) {
                            throw new IllegalStateException("Unable to save meeting highlight");
                        }
                        try {
                            writeMeeting(new MeetingRecord(current.id, current.desktop,
                                    CollectionUtils.sortedWith(CollectionUtils.plus(current.items, item),
                                            (first, second) -> Long.compare(first.position, second.position)),
                                    current.title, current.recordedAt, current.language, current.meetingId, current.smartCorrection));
                        } catch (Exception e) {
                            destination.delete();
                            throw e;
                        }
                    } else {
                        item = null;
                    }
                }
            } catch (Throwable e) {
                pending.delete();
                throw e;
            }
            pending.delete();
            return item;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final File getMeetingDir(String id) {
        if (FILE_NAME_PATTERN.matches(id)) {
            return new File(this.rootDir, id);
        }
        Logger2.failRequirement("Failed requirement.");
        return null;
    }

    public final File getHighlightFile(String meetingId, HighlightItem item) {
        meetingId.getClass();
        item.getClass();
        String fileName = item.id;
        if (FILE_NAME_PATTERN.matches(fileName)) {
            return new File(this.getMeetingDir(meetingId), fileName);
        }
        Logger2.failRequirement("Failed requirement.");
        return null;
    }

    public final MeetingRecord readMeeting(String id) {
        try {
            MeetingRecord record;
            synchronized (this.lock) {
                File dir = getMeetingDir(id);
                File file = new File(dir, "meeting.json");
                if (!file.exists()) {
                    record = null;
                } else {
                    String text = FileUtils.readText(file, StandardCharsets.UTF_8);
                    JSONObject json = new JSONObject(text);
                    JSONArray items = json.getJSONArray("items");
                    String account = json.getString("account");
                    String desktopId = json.getString("desktopId");
                    DesktopKey desktop = new DesktopKey(account, desktopId);
                    int length = items.length();
                    ArrayList<HighlightItem> list = new ArrayList<>(length);
                    for (int i = 0; i < length; i++) {
                        JSONObject item = items.getJSONObject(i);
                        JSONObject times = item.optJSONObject("fileTimes");
                        String itemId = item.getString("id");
                        String name = item.getString("name");
                        String mimeType = item.getString("mimeType");
                        long offsetMs = item.getLong("offsetMs");
                        Long birthtimeMs = times != null ? times.optLong("birthtimeMs") : null;
                        Long mtimeMs = times != null ? times.optLong("mtimeMs") : null;

                        // Only timestamps from 1 ms up to the start of the year 10000 are kept
                        if (birthtimeMs != null) {
                            long value = birthtimeMs.longValue();
                            if (1L > value || value >= 253402300800000L) {
                                birthtimeMs = null;
                            }
                        }
                        if (mtimeMs != null) {
                            long value = mtimeMs.longValue();
                            if (1L > value || value >= 253402300800000L) {
                                mtimeMs = null;
                            }
                        }

                        FileTimes fileTimes = birthtimeMs == null && mtimeMs == null
                                ? null : new FileTimes(birthtimeMs, mtimeMs);
                        list.add(new HighlightItem(itemId, name, mimeType, offsetMs, fileTimes));
                    }
                    String titleValue = json.optString("title");
                    String title = json.has("title") ? titleValue : null;
                    Long recordedAtValue = json.optLong("recordedAt");
                    Long recordedAt = json.has("recordedAt") ? recordedAtValue : null;
                    String languageValue = json.optString("language");
                    String language = json.has("language") ? languageValue : null;
                    String meetingIdValue = json.optString("meetingId");
                    String meetingId = json.has("meetingId") ? meetingIdValue : null;
                    Object correction = json.opt("smartCorrection");
                    Boolean smartCorrection = correction instanceof Boolean ? (Boolean) correction : null;
                    record = new MeetingRecord(id, desktop, list, title, recordedAt, language, meetingId,
                            smartCorrection);
                }
            }
            return record;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final List listMeetings() {
        List list;
        synchronized (this.lock) {
            File[] files = this.rootDir.listFiles();
            if (files == null) {
                files = new File[0];
            }

            ArrayList<File> dirs = new ArrayList<>();
            for (File file : files) {
                if (file.isDirectory()) {
                    dirs.add(file);
                }
            }

            ArrayList<MeetingRecord> records = new ArrayList<>();
            for (File dir : dirs) {
                MeetingRecord record = this.readMeeting(dir.getName());
                if (record != null) {
                    records.add(record);
                }
            }

            ArrayList<MeetingRecord> recorded = new ArrayList<>();
            for (MeetingRecord record : records) {
                if (record.recordedAt != null) {
                    recorded.add(record);
                }
            }
            list = CollectionUtils.sortedWith(recorded, (first, second) -> Long.compare(first.recordedAt, second.recordedAt));
        }
        return list;
    }

    public final void writeMeeting(MeetingRecord record) {
        try {
            String id = record.id;
            DesktopKey desktop = record.desktop;
            File dir = this.getMeetingDir(id);
            dir.mkdirs();
            File file = new File(dir, "meeting.json");
            Iterable items = record.items;
            ArrayList list = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(items));
            for (HighlightItem item : (Iterable<HighlightItem>) items) {
                JSONObject object = item.toJson().put("mimeType", item.mimeType);
                CoroutineLauncher.putFileTimes(object, item.fileTimes);
                list.add(object);
            }

            JSONArray array = new JSONArray(list);
            JSONObject json = new JSONObject().put("account", desktop.account).put("desktopId", desktop.desktopId)
                    .put("items", array).put("title", record.title).put("recordedAt", record.recordedAt)
                    .put("language", record.language).put("meetingId", record.meetingId)
                    .put("smartCorrection", record.smartCorrection);

            File tempFile = MathUtils2.tempFileFor(file);
            try {
                FileOutputStream stream = new FileOutputStream(tempFile);
                try {
                    byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
                    stream.write(bytes);
                    stream.getFD().sync();
                } catch (Throwable e) {
                    CloseableKt.closeFinally(stream, e);
                    throw e;
                }
                stream.close();
                if (MathUtils2.replaceFile(tempFile, file) == null) {
                    throw new IllegalStateException("Unable to save meeting highlights");
                }
            } catch (Throwable e) {
                tempFile.delete();
                throw e;
            }
            tempFile.delete();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
