// Stand-in for AppLovin MAX (not served): a loaded ad.
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();

    double getRevenue();

    MaxAdFormat getFormat();

    String getAdUnitId();

    String getPlacement();

    String getNetworkPlacement();
}
