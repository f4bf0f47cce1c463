package com.view.jcview;

/**
 * Row actions of the WDB80 history list that the home screen handles.
 */
public interface onCallBack {

    /** Share the clip: url is the cloud address, fileVideoUrl the local file. */
    void onShareVideo(String url, String fileVideoUrl);

    /** The set of rows checked for deletion changed. */
    void onCheckDelItem();

    /** Every row was unchecked. */
    void onCancelAllSel();

    /** Every row was checked. */
    void onSelectAll();
}
