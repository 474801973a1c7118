// Stand-in for the AppLovin ad SDK's ad, which the listener receives; the app reads none of it.
package com.applovin.mediation;

public interface MaxAd {
}
