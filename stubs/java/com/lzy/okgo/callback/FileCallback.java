// Stand-in for OkGo 2.x's FileCallback (not served here): streams the response body into a file.
package com.lzy.okgo.callback;

import android.os.Handler;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Writes the body to destFileDir/destFileName (directory created when missing), reporting
 * downloadProgress on the main thread at most every 200 ms and once at the end.
 * totalSize is the Content-Length, or -1 when the server sends none.
 */
public abstract class FileCallback extends AbsCallback<File> {
    private static final long REFRESH_INTERVAL = 200;

    private final String destFileDir;
    private final String destFileName;

    /**
     * Both arguments are required in this stub, whereas OkGo 2.x's FileCallback also has
     * constructors that default the folder to a download folder on external storage and take the
     * file name from the response.
     */
    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertSuccess(Response response) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            response.close();
            throw new IOException("cannot create directory " + dir.getAbsolutePath());
        }
        File file = new File(dir, destFileName);
        Handler delivery = OkGo.getInstance().getDelivery();
        long totalSize = response.body().contentLength();
        long currentSize = 0;
        long start = System.nanoTime() / 1000000;
        long lastReport = 0;
        byte[] buffer = new byte[8192];
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = response.body().byteStream();
            out = new FileOutputStream(file);
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                currentSize += len;
                long now = System.nanoTime() / 1000000;
                if (now - lastReport >= REFRESH_INTERVAL) {
                    lastReport = now;
                    postProgress(delivery, currentSize, totalSize, start, now);
                }
            }
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            response.close();
        }
        postProgress(delivery, currentSize, totalSize, start, System.nanoTime() / 1000000);
        return file;
    }

    private void postProgress(Handler delivery, final long currentSize, final long totalSize, long start, long now) {
        final float progress = totalSize > 0 ? (float) currentSize / totalSize : 0;
        long elapsed = Math.max(now - start, 1);
        final long networkSpeed = currentSize * 1000 / elapsed;
        delivery.post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(currentSize, totalSize, progress, networkSpeed);
            }
        });
    }
}
