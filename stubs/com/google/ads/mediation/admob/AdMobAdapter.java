// Stand-in for the ad network's mediation adapter, which is not rebuilt here: it keys the extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
