/*
 * Callbacks through which AdPosition.loadAd reports success or failure.
 */
package cn.dradaria.wear.utils.ad;

public interface AdPositionListener {

    public void onSuccess();

    public void onFailure();
}
