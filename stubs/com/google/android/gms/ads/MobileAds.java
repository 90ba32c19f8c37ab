// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds: initialising does nothing, so no ads are shown.

package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
