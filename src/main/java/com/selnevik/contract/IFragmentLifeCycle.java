/*
 * Callbacks a fragment forwards for view creation, resume, pause, stop and destruction.
 */
package com.selnevik.contract;

public interface IFragmentLifeCycle {
    void onCreateView();
    void onDestroy();
    void onResume();
    void onPause();
    void onStop();
    void onDestroyView();

}
