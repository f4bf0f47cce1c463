package com.base.interfaces;

/**
 * The back-press hook of com.selnevik.contract, under the name the com.base screens import.
 */
public interface OnFragmentBackListener extends com.selnevik.contract.OnFragmentBackListener {
}
