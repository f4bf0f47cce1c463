package com.selnevik.utils;

/**
 * Called when a SelnevikDialog.showUploading wait runs out.
 */
public interface SelnevikDialogCallback {
	void timeOut();
}
