package cn.dradaria.nbaccount;

import android.content.Context;

/**
 * Analytics event sink of the account SDK.
 */
public interface IEvent {
    void init(Context context, String appId, String channel);
}
