/*
 * Carries an async result: the item list on success, or an error code and message.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import java.util.List;

public interface MarqueeCallback<T> {

    void onSuccess(List<T> items);

    void onFailure(int code, String msg);

}
