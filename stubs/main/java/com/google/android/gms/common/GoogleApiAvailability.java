// Stand-in for the Play services availability check: this host always has the services (0).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Always 0 (SUCCESS), unlike the real check of the device.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
