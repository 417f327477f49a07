package cn.dradaria.wear.viewinterface.callback;

/**
 * Sign callbacks, one for the click and one for completion.
 */
public interface ScoreSignView2 {
	void onSignClick();
	void onSignDone();
}
