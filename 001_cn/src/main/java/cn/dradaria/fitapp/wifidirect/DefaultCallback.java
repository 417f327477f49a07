/*
 * Provides one shared ReleasableResource with no members of its own, and the private constructor
 * keeps instance as the only object.
 */
package cn.dradaria.fitapp.wifidirect;

import cn.dradaria.fitapp.home.detail.devicedata.WiFiDirectDataAdapter;

final class DefaultCallback implements WiFiDirectDataAdapter.ReleasableResource {
    static final WiFiDirectDataAdapter.ReleasableResource instance = new DefaultCallback();

    private DefaultCallback() {
    }

}
