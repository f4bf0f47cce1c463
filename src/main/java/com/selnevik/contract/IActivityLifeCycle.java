package com.selnevik.contract;

/**
 * Activity lifecycle callbacks handed to an IBaseActivity; the activity counterpart of
 * IFragmentLifeCycle.
 */
public interface IActivityLifeCycle {
}
