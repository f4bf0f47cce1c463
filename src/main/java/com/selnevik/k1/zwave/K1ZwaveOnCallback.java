/*
 * Passes a picked list index and the picker's type code back to the caller.
 */
package com.selnevik.k1.zwave;

public interface K1ZwaveOnCallback {
    void onPickCallBack(int position, int type);
}
