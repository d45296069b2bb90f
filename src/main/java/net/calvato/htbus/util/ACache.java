/*
 * Stores and loads Java-serialized objects as files named by their key, inside an ACache folder
 * under the app cache directory. get makes sure the folder exists and returns an instance over it;
 * put and getAsObject both turn the key into a file through newFile and close their stream in
 * finally. Errors are printed and swallowed, so callers see only a missing value.
 */
package net.calvato.htbus.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 简单的对象缓存：每个key一个文件，放在应用缓存目录下的ACache文件夹
 */
public class ACache {
    private File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    /**
     * Each call returns a fresh instance over the same folder; instances keep no in-memory state,
     * so they can be mixed freely.
     */
    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new ACache(dir);
    }

    /**
     * 保存对象，失败时不做处理
     */
    public void put(String key, Serializable value) {
        ObjectOutputStream oos = null;
        try {
            // The key is the file name as given, so writing the same key again replaces the
            // earlier file.
            oos = new ObjectOutputStream(new FileOutputStream(newFile(key)));
            oos.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(oos);
        }
    }

    /**
     * 读取对象，没有缓存或读取失败返回null
     */
    public Object getAsObject(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            // The caller must cast the result; if the stored class can no longer be read,
            // readObject throws and the catch turns this into null.
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(ois);
        }
    }

    private File newFile(String key) {
        return new File(mCacheDir, key);
    }

    /**
     * Close errors are ignored, since the read or write has already finished or failed by then.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
