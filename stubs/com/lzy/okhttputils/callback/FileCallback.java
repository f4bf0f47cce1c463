/*
 * Stand-in for com.lzy.okhttputils.callback.FileCallback (okhttputils is not served): saves an
 * OkHttp response body to destFileDir/destFileName, reporting progress, success and errors on
 * the main looper.
 */
package com.lzy.okhttputils.callback;

import com.lzy.okhttputils.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallback implements Callback {
    private static final long PROGRESS_INTERVAL_MS = 200;
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    public abstract void onSuccess(File file, Call call, Response response);

    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        OkHttpUtils.getInstance().getDelivery().post(() -> onError(false, call, null, e));
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            final File file = saveFile(response);
            OkHttpUtils.getInstance().getDelivery().post(() -> onSuccess(file, call, response));
        } catch (final Exception e) {
            OkHttpUtils.getInstance().getDelivery().post(() -> onError(false, call, response, e));
        } finally {
            response.close();
        }
    }

    private File saveFile(Response response) throws IOException {
        // The name is used as given: a null destFileName makes this throw, and onResponse reports
        // that through onError, whereas okhttputils takes the file name from the response or URL.
        File file = new File(destFileDir, destFileName);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        ResponseBody body = response.body();
        if (body == null) throw new IOException("empty body");
        final long total = body.contentLength();
        long start = System.currentTimeMillis();
        long lastReport = 0;
        long current = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= PROGRESS_INTERVAL_MS || current == total) {
                    lastReport = now;
                    report(current, total, start, now);
                }
            }
        }
        return file;
    }

    private void report(final long current, final long total, long start, long now) {
        final float progress = total > 0 ? current * 1.0f / total : 0f;
        long elapsed = Math.max(1, now - start);
        final long speed = current * 1000 / elapsed;
        OkHttpUtils.getInstance().getDelivery().post(() -> downloadProgress(current, total, progress, speed));
    }
}
