package com.selnevik.db20.inter;

/**
 * The push-settings HTTP callback of com.selnevik.contract, under the name k1ShareSettingFragment
 * imports.
 */
public interface PushMessCallback extends com.selnevik.contract.PushMessCallback {
}
