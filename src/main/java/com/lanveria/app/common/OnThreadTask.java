/*
 * Callbacks for ThreadTask: background work, a UI follow-up, and back-press cancellation.
 */
package com.lanveria.app.common;

public interface OnThreadTask {
	void onThreadRun();

	void onAfterUIRun();

	void onUIBackPressed();
}
