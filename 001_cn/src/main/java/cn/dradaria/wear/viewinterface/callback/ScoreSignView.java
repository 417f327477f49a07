package cn.dradaria.wear.viewinterface.callback;

/**
 * Callbacks for each stage of a sign action, from start to finish.
 */
public interface ScoreSignView {

	void onSignStart();

	void onSignSuccess();

	void onSignFailed();

	void onSignFinished();

}
