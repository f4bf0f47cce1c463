/*
 * Single-method listener notified when a picture changes, with no arguments passed.
 */
package com.selnevik.contract;

public interface IPictureChangeListener {
    public void onPictureChange();
}
