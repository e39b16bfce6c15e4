// Stand-in for AppsFlyer (not served): the mediation networks that ad revenue comes through.
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    applovinmax,
    googleadmob
}
