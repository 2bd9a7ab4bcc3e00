/*
 * Stand-in for the MMKV key-value store (com.tencent:mmkv), whose native library runs on Android
 * only. Written for this project from its callers: each store is one JSON file under
 * <filesDir>/mmkv, read on open and rewritten after every change, so values persist across
 * process starts. A store opened with a crypt key is kept AES-encrypted on disk.
 */
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;

    private static String rootDir;
    private static final Map<String, MMKV> OPEN = new HashMap<>();

    private final File file;
    private final String cryptKey;
    private final JSONObject values;

    private MMKV(File file, String cryptKey) {
        this.file = file;
        this.cryptKey = cryptKey;
        this.values = load();
    }

    /** Sets the root directory (<filesDir>/mmkv) and returns its path. */
    public static synchronized String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        rootDir = dir.getAbsolutePath();
        return rootDir;
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default", SINGLE_PROCESS_MODE, null);
    }

    public static synchronized MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        String path = rootDir + File.separator + mmapID;
        MMKV kv = OPEN.get(path);
        if (kv == null) {
            kv = new MMKV(new File(path), cryptKey);
            OPEN.put(path, kv);
        }
        return kv;
    }

    public synchronized boolean encode(String key, boolean value) {
        return put(key, value);
    }

    public synchronized boolean encode(String key, String value) {
        return value == null ? remove(key) : put(key, value);
    }

    public synchronized boolean decodeBool(String key, boolean defaultValue) {
        return values.optBoolean(key, defaultValue);
    }

    public synchronized String decodeString(String key) {
        return values.has(key) ? values.optString(key) : null;
    }

    public synchronized void removeValueForKey(String key) {
        remove(key);
    }

    public synchronized void removeValuesForKeys(String[] keys) {
        for (String key : keys) {
            values.remove(key);
        }
        save();
    }

    /** Every change is already written through; sync has nothing left to flush. */
    public void sync() {
    }

    private boolean put(String key, Object value) {
        try {
            values.put(key, value);
        } catch (Exception e) {
            return false;
        }
        return save();
    }

    private boolean remove(String key) {
        values.remove(key);
        return save();
    }

    private JSONObject load() {
        try {
            if (file.exists()) {
                return new JSONObject(new String(crypt(Cipher.DECRYPT_MODE, Files.readAllBytes(file.toPath())), StandardCharsets.UTF_8));
            }
        } catch (Exception ignored) {
            // An unreadable file (or one written with another key) opens as an empty store.
        }
        return new JSONObject();
    }

    private boolean save() {
        try {
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), crypt(Cipher.ENCRYPT_MODE, values.toString().getBytes(StandardCharsets.UTF_8)));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private byte[] crypt(int mode, byte[] data) throws Exception {
        if (cryptKey == null || cryptKey.isEmpty()) {
            return data;
        }
        byte[] key = MessageDigest.getInstance("SHA-256").digest(cryptKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(key, 16, 16));
        return cipher.doFinal(data);
    }
}
