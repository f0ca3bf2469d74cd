// Stand-in for Google Mobile Ads' InitializationStatus: the value handed to the listener when
// the (absent) ad service has finished starting.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
