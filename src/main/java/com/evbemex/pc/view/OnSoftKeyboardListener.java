/*
 * Callback pair for reporting when the soft keyboard is shown and when it is hidden.
 */
package com.evbemex.pc.view;

public interface OnSoftKeyboardListener {
	void onShown();
	void onHidden();
}
