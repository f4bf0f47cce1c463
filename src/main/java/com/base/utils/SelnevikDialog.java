/*
 * Forwards show, timed show and close of the uploading dialog to the same-named nested class in
 * com.selnevik.utils.
 */
package com.base.utils;

/**
 * The waiting dialog of com.selnevik.utils.SelnevikDialog, reached from the com.base screens.
 */
public class SelnevikDialog {
    public static class showUploading {
        public static void show() {
            com.selnevik.utils.SelnevikDialog.showUploading.show();
        }

        public static void show(int time) {
            com.selnevik.utils.SelnevikDialog.showUploading.show(time);
        }

        public static void close() {
            com.selnevik.utils.SelnevikDialog.showUploading.close();
        }
    }
}
