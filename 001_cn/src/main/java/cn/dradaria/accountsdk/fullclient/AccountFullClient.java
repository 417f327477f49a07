/*
 * Wraps each account-center HTTP call as an asynchronous request and submits it through one shared
 * request handler. getInstance must be called before anything else. On first creation it builds
 * the singleton, hands the app credentials, server options and device-level common params to
 * HttpApis.configure, sets debug logging and initializes the native event module. Each public
 * method checks its required arguments and throws IllegalArgumentException if one is missing. It
 * then wraps a single HttpApis call in an anonymous HttpAsyncRequest and submits it. If
 * executeRequest returns false, the listener is called at once with an error response whose code
 * is -1.
 */
package cn.dradaria.accountsdk.fullclient;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.accountsdk.common.PhoneInfo;
import cn.dradaria.accountsdk.common.SDKLogUtils;
import cn.dradaria.accountsdk.common.SDKUtils;
import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.HttpRequestHandler;
import cn.dradaria.accountsdk.http.NetResponseListener;
import cn.dradaria.accountsdk.http.model.ArrayResponse;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.model.ValueResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;
import cn.dradaria.accountsdk.http.util.HttpRequestorParams;
import cn.dradaria.accountsdk.http.util.NetErrorCode;
import cn.dradaria.accountsdk.simpleclient.AccountSimpleClient;
import cn.dradaria.nbaccount.NbAccountNative;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Usage : 账户中心全量API封装类。简化版本见{@link AccountSimpleClient}
 */
public class AccountFullClient {

	/**
	 * One shared instance with code -1. Every CommonResponse listener whose request could not be
	 * submitted receives this same object, while ValueResponse and ArrayResponse listeners get a
	 * new object each time.
	 */
	private static final CommonResponse networkErrorResponse;
	private final HttpRequestHandler requestHandler;
	private final AccountSimpleClient simpleClient;
	/**
	 * This is volatile so that threads reading it outside the synchronized block in getInstance
	 * see a fully published reference.
	 */
	private static volatile AccountFullClient sInstance;

	static {
		networkErrorResponse = new CommonResponse(-1, NetErrorCode.getErrorMessage(-1));
	}

	/**
	 * Private so that instances come only from getInstance, which passes the application context
	 * rather than the caller's context.
	 */
	private AccountFullClient(Context context) {
		requestHandler = new HttpRequestHandler(context);
		simpleClient = AccountSimpleClient.getInstance(context);
	}

	/**
	 * The argument check runs on every call, even after the instance exists, so later callers must
	 * still pass a non-null context and a non-empty appid and appkey. Only the first successful
	 * call's appid, appkey, httpParams, serverType, debugFlag and customMade are ever applied;
	 * later values are ignored.
	 */
	public static AccountFullClient getInstance(Context context, String appid, String appkey,
			HttpRequestorParams httpParams, int serverType, boolean debugFlag, String customMade) {
		if (context == null || TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey)) {
			throw new NullPointerException("Params can not be null!");
		}
		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both saw null from each creating an instance.
		if (sInstance == null) {
			synchronized (AccountFullClient.class) {
				if (sInstance == null) {
					sInstance = new AccountFullClient(context.getApplicationContext());
					// The common params are built from the context the caller passed, while the
					// instance itself holds the application context.
					Map<String, String> common = buildCommonParams(context);
					HttpApis.configure(appid, appkey, httpParams, common, serverType, customMade);
					SDKLogUtils.setDebugEnabled(debugFlag);

					// Any Exception thrown by the native init is printed and swallowed, so
					// getInstance still returns the already configured instance.
					try {
						NbAccountNative.getEvent().init(context.getApplicationContext(), appid, appkey);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

		return sInstance;

	}

	/**
	 * Collects the device and app fields that are passed to HttpApis.configure as common params.
	 * The lang value joins the language and country of the default locale: zh_CN gives "zh_CN",
	 * and a locale with no country, such as plain English, gives "en_" with a trailing underscore.
	 */
	private static Map<String, String> buildCommonParams(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("unique_id", PhoneInfo.getUniqueId(context));
		params.put("mobile_mac", PhoneInfo.getMacAddress(context));
		params.put("apk_version", SDKUtils.getAppVersion(context, context.getPackageName()));
		Locale locale = Locale.getDefault();
		params.put("lang", locale.getLanguage() + "_" + locale.getCountry());
		return params;

	}

	/**
	 * Always throws. Callers still write return after calling it because the compiler cannot tell
	 * that this method never returns normally.
	 */
	private void throwInvalidParams() {
		throw new IllegalArgumentException("Params error,please check it!");
	}

	/**
	 * 查询验证码用户是否存在
	 * 
	 * @param account
	 *            登录账号
	 * @param type
	 *            登录类型
	 * @param listener
	 *            回调
	 */
	public void queryWithCode(final String account, final int type,
			NetResponseListener<CommonResponse> listener) {
		// Only the listener and account are checked; type is passed through as any int.
		if (listener == null || TextUtils.isEmpty(account)) {
			throwInvalidParams();
			return;
		}
		// loadData returns the typed result of fetchResponse as Object. Every method below follows
		// this pattern.
		HttpAsyncRequest request = new HttpAsyncRequest(listener) {

			public CommonResponse fetchResponse() {
				return HttpApis.queryCodeUser(account, type);
			}

			@Override
			public Object loadData() {
				return fetchResponse();
			};
		};

		// When the handler does not accept the request, the listener is called right away on the
		// caller's thread with the shared code -1 response instead of a server result.
		boolean rs = requestHandler.executeRequest(request);
		if (!rs) {
			listener.onResponse(networkErrorResponse);
		}
	}

	/**
	 * 查询验证码用户是否存在
	 * 
	 * @param account
	 *            登录账号
	 * @param type
	 *            登录类型
	 * @param extra
	 *            扩展字段
	 * @param listener
	 *            回调
	 */
	public void queryWithCodeAndExtra(final String account, final int type, final String extra,
			NetResponseListener<CommonResponse> listener) {

		// Unlike queryWithCode, this method also requires a non-empty extra.
		if (listener == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(extra)) {
			throwInvalidParams();
			return;
		}

		HttpAsyncRequest request = new HttpAsyncRequest(listener) {

			public CommonResponse fetchResponse() {
				return HttpApis.queryCodeUserWithExtra(account, type, extra);
			}

			@Override
			public Object loadData() {
				return fetchResponse();
			};
		};

		boolean rs = requestHandler.executeRequest(request);
		if (!rs) {
			listener.onResponse(networkErrorResponse);
		}
	}

	/**
	 * 通过邮箱或者电话查询accountKey（bduss）
	 * 
	 * @param inputStr
	 *            邮箱/电话
	 * @param listener
	 *            回调监听
	 * 
	 */
	public void queryByKey(final String inputStr, NetResponseListener<CommonResponse> listener) {
		// Null or empty input is rejected before any request object is created.
		if (listener == null || TextUtils.isEmpty(inputStr)) {
			throwInvalidParams();
			return;
		}

		HttpAsyncRequest request = new HttpAsyncRequest(listener) {

			public CommonResponse fetchResponse() {
				return HttpApis.queryAccountKey(inputStr);
			}

			@Override
			public Object loadData() {
				return fetchResponse();
			};
		};

		boolean rs = requestHandler.executeRequest(request);
		if (!rs) {
			listener.onResponse(networkErrorResponse);
		}
	}

	/**
	 * 提交string-string接口（string接口）
	 * 
	 * @param first
	 *            和key相关
	 * @param second
	 *            和value相关
	 * @param type
	 *            隔离方式
	 * @param listener
	 *            回调接口
	 */
	public void submitStringIntRequest(final String first, final String second, final int type,
			NetResponseListener<CommonResponse> listener) {
		// Only first is required; second is passed to submitStringInt as given, including null or
		// empty.
		if (listener == null || TextUtils.isEmpty(first)) {
			throwInvalidParams();
			return;
		}

		HttpAsyncRequest request = new HttpAsyncRequest(listener) {

			public CommonResponse fetchResponse() {
				return HttpApis.submitStringInt(first, second, type);
			}

			@Override
			public Object loadData() {
				return fetchResponse();
			};
		};

		boolean rs = requestHandler.executeRequest(request);
		if (!rs) {
			listener.onResponse(networkErrorResponse);
		}
	}

	/**
	 * 提交value
	 * 
	 * @param key
	 *            与value对应
	 * @param value
	 *            数据内容
	 * @param receiversType
	 *            发送方式
	 * @param receiversValue
	 *            默认传空
	 * @param listener
	 *            回调
	 */
	public void submitValueRequest(String key, String value, int receiversType,
			String receiversValue, NetResponseListener<ValueResponse> listener) {
		// receiversValue is not checked here and may be null or empty, whereas
		// submitFullValueRequest requires it.
		if (listener == null || TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
			throwInvalidParams();
			return;
		}
		// The anonymous class captures key, value, receiversType and receiversValue even though
		// they are not declared final, which Java 8 and later accept for effectively final
		// parameters. Reassigning any of them in this method would stop it compiling.
		HttpAsyncRequest request = new HttpAsyncRequest(listener) {

			public ValueResponse fetchResponse() {
				return HttpApis.submitValue(key, value, receiversType, receiversValue);
			}

			@Override
			public Object loadData() {
				return fetchResponse();
			};
		};

		boolean rs = requestHandler.executeRequest(request);
		if (!rs) {
			// A new ValueResponse carrying the -1 code and message is built for each failure,
			// because the shared error object is a CommonResponse.
			listener.onResponse(new ValueResponse(-1, NetErrorCode.getErrorMessage(-1)));
		}

	}

	/**
	 * 提交value方法。
	 * 
	 * 具体参数，请参考{@link #submitValueRequest(String, String, int, String, NetResponseListener)}
	 * 
	 * @param key
	 *            必填
	 * @param value
	 *            必填
	 * @param receiversType
	 * @param receiversValue
	 *            必填
	 * @param licsense
	 * @param code
	 * @param token
	 * @param listener
	 */
	public void submitFullValueRequest(String key, String value, int receiversType,
			String receiversValue, String licsense, String code, String token,
			NetResponseListener<ValueResponse> listener) {
		// On top of key and value, this method requires receiversValue; licsense, code and token
		// are forwarded unchecked and may be null.
		if (listener == null || TextUtils.isEmpty(value) || TextUtils.isEmpty(key)
				|| TextUtils.isEmpty(receiversValue)) {
			throwInvalidParams();
			return;
		}

		HttpAsyncRequest request = new HttpAsyncRequest(listener) {

			public ValueResponse fetchResponse() {
				return HttpApis.submitFullValue(key, value, receiversType, receiversValue, licsense, code, token);
			}

			@Override
			public Object loadData() {
				return fetchResponse();
			};
		};
		boolean rs = requestHandler.executeRequest(request);
		if (!rs) {
			listener.onResponse(new ValueResponse(-1, NetErrorCode.getErrorMessage(-1)));
		}

	}

	/**
	 * 请求提交string-string 数据
	 * 
	 * @param key
	 *            和key相关
	 * @param value
	 *            和value相关
	 * @param listener
	 *            回调接口
	 */
	public void requestPair(final String key, final String value,
			NetResponseListener<CommonResponse> listener) {
		// Only the listener is checked, so key and value reach postPair exactly as given,
		// including null or empty strings.
		if (listener == null) {
			throwInvalidParams();
			return;
		}
		HttpAsyncRequest request = new HttpAsyncRequest(listener) {

			public CommonResponse fetchResponse() {
				return HttpApis.postPair(key, value);
			}

			@Override
			public Object loadData() {
				return fetchResponse();
			};
		};

		boolean rs = requestHandler.executeRequest(request);
		if (!rs) {
			listener.onResponse(networkErrorResponse);
		}

	}

	/**
	 * 只传递3个string参数的网络请求
	 * 
	 * @param key
	 * @param value
	 * @param owner
	 * @param listener
	 */
	public void requestTriple(final String key, final String value, final String owner,
			NetResponseListener<CommonResponse> listener) {
		// As in requestPair, key, value and owner are all optional here and are forwarded
		// unchanged.
		if (listener == null) {
			throwInvalidParams();
			return;
		}

		HttpAsyncRequest request = new HttpAsyncRequest(listener) {

			public CommonResponse fetchResponse() {
				return HttpApis.postTriple(key, value, owner);
			}

			@Override
			public Object loadData() {
				return fetchResponse();
			};
		};
		boolean rs = requestHandler.executeRequest(request);
		if (!rs) {
			listener.onResponse(networkErrorResponse);
		}
	}

	/**
	 * value 为必填
	 * 
	 * @param value
	 * @param isolateKey
	 * @param isolateValue
	 * @param accountKey
	 */
	public void requestQuad(final String value, final String isolateKey, final String isolateValue,
			final String accountKey, NetResponseListener<CommonResponse> listener) {

		// value is required; isolateKey, isolateValue and accountKey are forwarded unchecked.
		if (listener == null || TextUtils.isEmpty(value)) {
			throwInvalidParams();
			return;
		}
		HttpAsyncRequest request = new HttpAsyncRequest(listener) {

			public CommonResponse fetchResponse() {
				return HttpApis.postQuad(value, isolateKey, isolateValue, accountKey);
			}

			@Override
			public Object loadData() {
				return fetchResponse();
			};
		};

		boolean rs = requestHandler.executeRequest(request);
		if (!rs) {
			listener.onResponse(networkErrorResponse);
		}
	}

	/**
	 * @param bduss
	 *            必填
	 */

	public void queryArrayByKey(final String bduss, NetResponseListener<ArrayResponse> listener) {
		// bduss must be non-empty; the result arrives as an ArrayResponse rather than a
		// CommonResponse.
		if (listener == null || TextUtils.isEmpty(bduss)) {
			throwInvalidParams();
			return;
		}

		HttpAsyncRequest request = new HttpAsyncRequest(listener) {

			public ArrayResponse fetchResponse() {
				return HttpApis.queryArray(bduss);
			}

			@Override
			public Object loadData() {
				return fetchResponse();
			};
		};

		boolean rs = requestHandler.executeRequest(request);
		if (!rs) {
			// On failure, a new ArrayResponse with code -1 is delivered so the listener's generic
			// type still matches.
			listener.onResponse(new ArrayResponse(-1, NetErrorCode.getErrorMessage(-1)));
		}

	}

	/**
	 * 两个参数都传递的查询接口
	 * 
	 * @param params1
	 *            必填
	 * @param params2
	 * @param listener
	 */
	public void queryValueByPair(final String params1, final String params2,
			NetResponseListener<ValueResponse> listener) {
		// params1 is required; params2 may be null or empty.
		if (listener == null || TextUtils.isEmpty(params1)) {
			throwInvalidParams();
			return;
		}
		HttpAsyncRequest request = new HttpAsyncRequest(listener) {

			public ValueResponse fetchResponse() {
				return HttpApis.queryValuePair(params1, params2);
			}

			@Override
			public Object loadData() {
				return fetchResponse();
			};

		};
		boolean rs = requestHandler.executeRequest(request);
		if (!rs) {
			listener.onResponse(new ValueResponse(-1, NetErrorCode.getErrorMessage(-1)));
		}

	}

	/**
	 * newPass 与 accountKey 必填
	 */
	public void updateTriple(final String newPass, final String accountKey, final String oldPass,
			NetResponseListener<CommonResponse> listener) {

		// oldPass is optional and may be null or empty, while newPass and accountKey must both be
		// non-empty.
		if (listener == null || TextUtils.isEmpty(newPass) || TextUtils.isEmpty(accountKey)) {
			throwInvalidParams();
			return;
		}

		HttpAsyncRequest request = new HttpAsyncRequest(listener) {

			public CommonResponse fetchResponse() {
				return HttpApis.updateTriple(newPass, accountKey, oldPass);
			}

			@Override
			public Object loadData() {
				return fetchResponse();
			};
		};

		boolean rs = requestHandler.executeRequest(request);
		if (!rs) {
			listener.onResponse(networkErrorResponse);
		}

	}

	/**
	 * 4个字段的查询，accountKey 必填
	 * 
	 * @param accountKey
	 * @param owner
	 * @param isolateKey
	 * @param isolateValue
	 */
	public void queryValueByQuad(final String accountKey, final String owner,
			final String isolateKey, final String isolateValue,
			NetResponseListener<ValueResponse> listener) {
		// Only accountKey is required; owner, isolateKey and isolateValue may be null.
		if (listener == null || TextUtils.isEmpty(accountKey)) {
			throwInvalidParams();
			return;
		}

		HttpAsyncRequest request = new HttpAsyncRequest(listener) {

			public ValueResponse fetchResponse() {
				return HttpApis.queryValueQuad(accountKey, owner, isolateKey, isolateValue);
			}

			@Override
			public Object loadData() {
				return fetchResponse();
			};
		};

		boolean rs = requestHandler.executeRequest(request);
		if (!rs) {
			listener.onResponse(new ValueResponse(-1, NetErrorCode.getErrorMessage(-1)));
		}

	}

	/**
	 * 只传递一个字段的查询
	 * 
	 * @param param
	 * @param listener
	 */
	public void queryValueByKey(final String param, NetResponseListener<ValueResponse> listener) {
		// A single non-empty param is required.
		if (listener == null || TextUtils.isEmpty(param)) {
			throwInvalidParams();
			return;
		}
		HttpAsyncRequest request = new HttpAsyncRequest(listener) {

			public ValueResponse fetchResponse() {
				return HttpApis.queryValue(param);
			}

			@Override
			public Object loadData() {
				return fetchResponse();
			};
		};

		boolean rs = requestHandler.executeRequest(request);
		if (!rs) {
			listener.onResponse(new ValueResponse(-1, NetErrorCode.getErrorMessage(-1)));
		}

	}

	/**
	 * account 与 bindKey3 必填
	 * 
	 * @param account
	 * @param bindKey2
	 * @param bindKey3
	 * @param listener
	 */
	public void requestCommonWithId(final String account, final String bindKey2,
			final String bindKey3, NetResponseListener<CommonResponse> listener) {

		// account and bindKey3 are required; bindKey2 is forwarded unchecked.
		if (listener == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(bindKey3)) {
			throwInvalidParams();
			return;
		}
		HttpAsyncRequest request = new HttpAsyncRequest(listener) {

			public CommonResponse fetchResponse() {
				return HttpApis.postWithId(account, bindKey2, bindKey3);
			}

			@Override
			public Object loadData() {
				return fetchResponse();
			};
		};

		boolean rs = requestHandler.executeRequest(request);
		if (!rs) {
			listener.onResponse(networkErrorResponse);
		}
	}

}
