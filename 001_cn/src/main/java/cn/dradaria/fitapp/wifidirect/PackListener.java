/*
 * A callback interface through which a Pack is handed to a listener.
 */
package cn.dradaria.fitapp.wifidirect;

import cn.dradaria.fitapp.wifidirect.pack.Pack;

public interface PackListener {
    void handlePack(Pack pack);
}
