/*
 * Attaches to a text field as a TextWatcher and re-applies the length limit after every edit; the
 * two other callbacks do nothing.
 */
package com.selnevik.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.selnevik.SystemUtility;

/**
 * Keeps a name field within the length SystemUtility.limitEditTextSize allows
 * (20 with Chinese text, 30 otherwise).
 */
public class ByteLimitWatcher implements TextWatcher {

	private EditText editText;

	public ByteLimitWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Works on the stored field rather than on s, so the watcher must be added to that same
		// EditText.
		SystemUtility.limitEditTextSize(editText);
	}
}
