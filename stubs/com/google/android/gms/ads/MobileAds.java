// Stand-in for the ad service's MobileAds (play-services-ads is not served here, and ad services
// are not rebuilt): it only lets the app's start run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
