/*
 * Reports 0 as the upload result for any given string.
 */
package cn.dradaria.thememanager.feedback.upload;

public class FeedbackUploader {

	public int upload(String info) {
		return 0;
	}
}
