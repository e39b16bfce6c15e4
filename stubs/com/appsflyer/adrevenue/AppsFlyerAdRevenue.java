// Stand-in for AppsFlyer (not served): ad revenue, recorded.
package com.appsflyer.adrevenue;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.Currency;
import java.util.Map;

import standins.StandIns;

/**
 * Revenue is only recorded; params are ignored.
 */
public class AppsFlyerAdRevenue {
    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork, Currency currency,
                                    double revenue, Map<String, String> params) {
        StandIns.record("AppsFlyer", "revenue " + monetizationNetwork + " " + mediationNetwork + " " + revenue + " "
                + currency.getCurrencyCode());
    }
}
