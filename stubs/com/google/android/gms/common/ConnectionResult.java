// Stand-in for the Google Play services ConnectionResult, which no registry serves: only the
// success code.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
