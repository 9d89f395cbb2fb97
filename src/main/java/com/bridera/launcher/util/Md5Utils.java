/*
 * Hashes a file with MD5 into 32 lower-case hex characters. Each result is cached in a
 * process-wide map keyed by path, size and modification time, so an unchanged file is read only
 * once. init warms the cache for the app's own package file.
 */
package com.bridera.launcher.util;

import com.bridera.launcher.base.LauncherApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * MD5 of files as lower-case hex. Results are kept per path while the file's size and time stay
 * the same.
 */
public class Md5Utils {

    /**
     * Guarded by its own monitor; entries are only ever added.
     */
    private static final HashMap<String, String> sCache = new HashMap<>();

    /**
     * Hashes this app's own package file ahead of its first use (the soft-update check).
     */
    public static void init() {
        String sourceDir = LauncherApplication.getContext().getApplicationInfo().sourceDir;
        try {
            if (sourceDir != null) {
                getFileMd5(sourceDir);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getFileMd5(String path) throws IOException {
        File file = new File(path);
        // A rewrite that changes the size or the time gives a new key, so the file is hashed
        // again.
        String key = path + ":" + file.length() + ":" + file.lastModified();
        // The lock is not held while hashing, so two threads may hash the same file at once; both
        // store the same value.
        synchronized (sCache) {
            String cached = sCache.get(key);
            if (cached != null) {
                return cached;
            }
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Wrapping keeps IOException as the method's only checked exception.
            throw new IOException(e);
        }
        byte[] buffer = new byte[8192];
        InputStream in = new FileInputStream(file);
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // b & 0xff gives 0..255, so byte -1 prints as "ff", and the zero pad makes 10 print as
            // "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        String md5 = hex.toString();
        synchronized (sCache) {
            sCache.put(key, md5);
        }
        return md5;
    }
}
