package cn.dradaria.wear.viewinterface.callback;

/**
 * Receives the loading (cancel), no-network (loaded), done (hide empty) and failed (complete)
 * events of an operation.
 */
public interface StateListener {
	void hideEmpty();
	void onCancel();
	void onLoaded();
	void onComplete();
}
