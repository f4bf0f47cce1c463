package com.base.interfaces;

/**
 * Called after the user confirms the "account deleted" dialog and the local data is cleared.
 */
public interface onDeleteUserCallBack {
    void onDeleteOkCallBAck();
}
