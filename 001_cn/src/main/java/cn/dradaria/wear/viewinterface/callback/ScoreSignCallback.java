/*
 * Callbacks for a sign action: one when it is clicked, one when it is done.
 */
package cn.dradaria.wear.viewinterface.callback;

public interface ScoreSignCallback {
	void onSignClick();
	void onSignDone();
}
