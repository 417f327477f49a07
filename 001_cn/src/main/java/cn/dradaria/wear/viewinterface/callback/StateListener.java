package cn.dradaria.wear.viewinterface.callback;

/**
 * Receives the pause, cancel, resume and completion events of an operation.
 */
public interface StateListener {
	void onPause();
	void onCancel();
	void onResume();
	void onComplete();
}
