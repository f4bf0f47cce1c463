package com.selnevik.custom.view;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thumbnail cache kept as files in the app's cache directory, one file per image name.
 */
public class DownloadImageData {

    private final File mDir;

    public DownloadImageData(Context context) {
        mDir = new File(context.getCacheDir(), "thumbnails");
    }

    /**
     * The stored bytes of the image, or null when it is not cached.
     */
    public byte[] readImage(String name) {
        File file = new File(mDir, name);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Stores the bytes under the name; null data stores nothing.
     */
    public void saveImage(String name, byte[] data) {
        if (data == null) {
            return;
        }
        mDir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(mDir, name));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
