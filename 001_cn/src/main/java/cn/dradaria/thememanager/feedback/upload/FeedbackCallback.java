/*
 * Receives the integer result of a feedback upload from FeedbackSubmitter.
 */
package cn.dradaria.thememanager.feedback.upload;

public interface FeedbackCallback {

	void onResult(int result);
}
