/*
 * Handles one message from a chat-hub socket on whatever thread runs it. Messages from a socket or
 * generation that chatHub no longer treats as current are dropped. Otherwise the message is parsed
 * as JSON. A device snapshot or a single-device change for the store's current account is merged
 * into the store's "devices" array and the desktop binding's online flag, under the store's lock,
 * then saved and reported with the hub's status (refreshStatus). Every current message, parsed or
 * not, is then recorded in the selection cache and forwarded to status listeners.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import okhttp3.WebSocket;
import kotlin.Result.Failure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All inputs are fixed at construction, and run reads each of them exactly once.
 */
public final class DeviceStatusUpdater implements Runnable {
    public final ChatHub chatHub;
    public final String message;

    public DeviceStatusUpdater(ChatHub chatHub, WebSocket webSocketHandle, int i, String str, RefreshCredentials pageRequest) {
        this.chatHub = chatHub;
        this.socket = webSocketHandle;
        this.generation = i;
        this.message = str;
        this.pageRequest = pageRequest;
    }

    public final RefreshCredentials pageRequest;
    public final WebSocket socket;
    /**
     * Passed with socket to chatHub.isCurrent, so a message from a replaced connection or an older
     * generation is ignored.
     */
    public final int generation;

    @Override // java.lang.Runnable
    public final void run() {
        try {
            ChatHub chatHub = this.chatHub;
            WebSocket socket = this.socket;
            int generation = this.generation;
            String message = this.message;
            RefreshCredentials pageRequest = this.pageRequest;
            // A stale message returns here, before parsing, so it is neither recorded nor
            // forwarded to listeners.
            if (!chatHub.isCurrentSocket(socket, generation)) {
                return;
            }
            String accountId = pageRequest.auid;
            Object parsed;
            try {
                parsed = new JSONObject(message);
            } catch (Throwable e) {
                parsed = new Failure(e);
            }
            JSONObject event = (JSONObject) (parsed instanceof Failure ? null : parsed);
            // Merge a full device snapshot or a single device change into the stored device list.
            update: {
                if (event != null) {
                    ReplyStore store = chatHub.localStore;
                    // All reads and writes of store.replies happen under the store's monitor, and
                    // refreshAccount runs before store.accountId is compared.
                    synchronized (store) {
                        store.load();
                        // A blank or mismatched account leaves the labeled block, which skips both
                        // save and onDevicesChanged.
                        if (accountId == null || StringsKt.isBlank(accountId) || !accountId.equals(store.accountId)) {
                            break update;
                        }
                        JSONObject binding = store.replies.optJSONObject("desktop_binding");
                        String desktopDeviceId;
                        if (binding != null) {
                            desktopDeviceId = binding.optString("desktop_device_id");
                        } else {
                            desktopDeviceId = null;
                        }
                        // Defaults to "" when there is no binding, so the equals and length checks
                        // below never see null.
                        if (desktopDeviceId == null) {
                            desktopDeviceId = "";
                        }
                        String type = event.optString("type");
                        if (!Intrinsics.areEqual(type, "devices.snapshot")) {
                            if (!Intrinsics.areEqual(type, "device.changed")) {
                                break update;
                            }
                            String deviceId = event.optString("device_id");
                            String change = event.optString("change");
                            // Only "online" and "offline" changes with a non-empty device_id are
                            // applied; anything else is dropped without saving.
                            if (deviceId.length() == 0 || !ArraysKt.toSet(new String[]{"online", "offline"}).contains(change)) {
                                break update;
                            }
                            JSONArray devices = store.replies.optJSONArray("devices");
                            if (devices == null) {
                                devices = new JSONArray();
                            }
                            // A linear search for the stored device with this id leaves found as
                            // its index, or null when the loop runs out. For example, with devices
                            // [{device_id:"a"},{device_id:"b"}] and deviceId "b", found becomes 1.
                            Iterator iterator = RangesKt.until(0, devices.length()).iterator();
                            Object found;
                            JSONObject candidate;
                            do {
                                if (!iterator.hasNext()) {
                                    found = null;
                                    break;
                                }
                                found = iterator.next();
                                candidate = devices.optJSONObject(((Number) found).intValue());
                            } while (!Intrinsics.areEqual(candidate != null ? candidate.optString("device_id") : null, deviceId));
                            Number index = (Integer) found;
                            JSONObject device;
                            if (index == null || (device = devices.getJSONObject(index.intValue())) == null) {
                                device = new JSONObject().put("device_id", deviceId);
                            }
                            // Only non-empty fields from the event overwrite stored ones, so an
                            // empty value in the event never clears what is stored.
                            for (String key : CollectionsKt.listOf(new String[]{"device_type", "device_name", "platform",
                                    "app_version", "os_version"})) {
                                String value = event.optString(key);
                                if (value.length() <= 0) {
                                    value = null;
                                }
                                if (value != null) {
                                    device.put(key, value);
                                }
                            }
                            if (index == null) {
                                devices.put(device);
                            }
                            store.replies.put("devices", devices);
                            // The desktop_online flag changes only when the changed device is the
                            // bound desktop. It is true only for "online".
                            if (deviceId.equals(desktopDeviceId) && binding != null) {
                                binding.put("desktop_online", Intrinsics.areEqual(change, "online"));
                            }
                        } else {
                            // A snapshot without a "devices" array is ignored entirely.
                            JSONArray incoming = event.optJSONArray("devices");
                            if (incoming == null) {
                                break update;
                            }
                            IntRange range = RangesKt.until(0, incoming.length());
                            // Entries that are not JSON objects are skipped.
                            ArrayList received = new ArrayList<>();
                            Iterator iterator = range.iterator();
                            while (iterator.hasNext()) {
                                JSONObject device = incoming.optJSONObject((Integer) iterator.next());
                                if (device != null) {
                                    received.add(device);
                                }
                            }
                            ArrayList ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(received, 10));
                            for (JSONObject device : (ArrayList<JSONObject>) received) {
                                ids.add(device.optString("device_id"));
                            }
                            // Snapshot entries without a device_id add "" to this set.
                            Set receivedIds = CollectionsKt.toSet(ids);
                            JSONArray stored = store.replies.optJSONArray("devices");
                            Iterable storedDevices;
                            if (stored != null) {
                                IntRange storedRange = RangesKt.until(0, stored.length());
                                ArrayList storedList = new ArrayList<>();
                                Iterator storedIterator = storedRange.iterator();
                                while (storedIterator.hasNext()) {
                                    JSONObject device = stored.optJSONObject((Integer) storedIterator.next());
                                    if (device != null) {
                                        storedList.add(device);
                                    }
                                }
                                storedDevices = storedList;
                            } else {
                                storedDevices = null;
                            }
                            // A stored device survives only if its id is non-empty and absent from
                            // the snapshot. Kept devices come first, then all snapshot entries, so
                            // the snapshot replaces any stored entry with the same id. For
                            // example, stored [a,b] and snapshot [b',c] give [a,b',c].
                            Iterable existing = storedDevices == null ? CollectionsKt.emptyList() : storedDevices;
                            ArrayList kept = new ArrayList<>();
                            for (Object item : existing) {
                                String id = ((JSONObject) item).optString("device_id");
                                if (id.length() > 0 && !receivedIds.contains(id)) {
                                    kept.add(item);
                                }
                            }
                            store.replies.put("devices", new JSONArray(CollectionsKt.plus(kept, received)));
                            // With a bound desktop, desktop_online becomes whether its id appears
                            // in the snapshot, so a missing desktop is marked offline.
                            if (desktopDeviceId.length() > 0 && binding != null) {
                                binding.put("desktop_online", receivedIds.contains(desktopDeviceId));
                            }
                        }
                        // Saving happens only after a successful merge, and still under the lock.
                        store.save();
                    }
                    // Called after the lock is released.
                    chatHub.refreshStatus();
                }
            }
            // Receives the raw message text, including messages that were not JSON or not device
            // events.
            chatHub.selectionCache.handleEvent(message);
            chatHub.notifyStatusListeners("onChatHubEvent", message);
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves run unwrapped through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from JSONObject.put) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so the original throwable propagates as
        // is. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
