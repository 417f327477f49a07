/*
 * Abstract JavaScript bridge base: holds the Android context and a delegate IJsProxy, and requires
 * subclasses to implement getCode for web pages.
 */
package cn.dradaria.oauthsdk.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

public abstract class JavascriptBaseAdapter implements IJsProxy {

	public Context context;
	public IJsProxy proxy;

	/**
	 * 提供给web端使用，通过给网页注入JavascriptInterface获取帐号授权code
	 * 
	 * @param loadCode
	 *            回调函数的方法名
	 * @param info
	 *            授权信息参数，json格式
	 */
	@JavascriptInterface
	public abstract void getCode(String loadCode, String info);
}
