package cn.dradaria.wear.viewinterface.callback;

/**
 * Callbacks for each stage of a sign action: loading, signed (hide loading), no network (content
 * state) and failed (error).
 */
public interface ScoreSignView {

	void showLoading();

	void hideLoading();

	void showContent();

	void showError();

}
