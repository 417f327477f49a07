/*
 * Callbacks for ad loading: a start notice, one loaded ad, a list of native ads, or an error
 * message with a code.
 */
package com.zendalia.ssp.base.core.frame.listeners;

import com.zendalia.ssp.base.core.request.ad.bean.Ad;

import java.util.List;

/*
 * 广告加载 交互状态监听
 * 
 */
public interface AdStateChangListener {

	public void onAdReach(Ad ad);

	public void onAdError(String exception, int errCode);

	public void onStart();

	public void onNativeAdReach(List<Ad> listAd);

}
