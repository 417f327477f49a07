/*
 * Declares a single method that supplies an Android Context.
 */
package cn.dradaria.fitapp.update;

import android.content.Context;

public interface ISelfResearchResultInfo {
    Context getContext();
}
