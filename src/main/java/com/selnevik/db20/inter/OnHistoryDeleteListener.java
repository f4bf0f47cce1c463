package com.selnevik.db20.inter;

/**
 * Told when cloud history rows have been deleted, so the list that opened the player reloads.
 */
public interface OnHistoryDeleteListener {
    void onSuccess();
}
