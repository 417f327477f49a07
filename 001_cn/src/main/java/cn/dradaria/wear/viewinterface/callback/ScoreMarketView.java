/*
 * Display contract for a score market screen: a loading indicator and messages.
 */
package cn.dradaria.wear.viewinterface.callback;

public interface ScoreMarketView {
	void showLoading();
	void showMessage(String message);
}
