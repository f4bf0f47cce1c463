package com.selnevik.db20.view;

import com.selnevik.contract.IPictureChangeListener;

import java.io.File;

/**
 * Full-screen picture pager of the DB20 and PT180 albums (extras "image_urls", the
 * ArrayList of AlbumRecord, and "image_index"). It is the shared album pager, and it tells the
 * album page that opened it when a picture has been deleted, so that page reloads its list.
 */
public class ImagePagerActivity extends com.selnevik.custom.gridimage.ImagePagerActivity {

    private static IPictureChangeListener iPictureChangeListener;

    public static void setOnPictureChangeListener(IPictureChangeListener listener) {
        iPictureChangeListener = listener;
    }

    @Override
    public void deleteFile(File file) {
        super.deleteFile(file);
        if (iPictureChangeListener != null) {
            iPictureChangeListener.onPictureChange();
        }
    }
}
