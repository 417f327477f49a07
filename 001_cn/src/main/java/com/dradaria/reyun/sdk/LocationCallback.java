package com.dradaria.reyun.sdk;

import android.location.Address;
import android.location.Location;

/**
 * A location fix, with its address when one could be looked up.
 */
interface LocationCallback {
    void locationResult(Location location, Address address);
}
