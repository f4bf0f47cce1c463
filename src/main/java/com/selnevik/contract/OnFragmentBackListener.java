/*
 * Back-navigation hook for fragments, returning a boolean result to its caller.
 */
package com.selnevik.contract;

public interface OnFragmentBackListener {
    public boolean onBack();
}
