/*
 * Maps ad type id strings to the class that models each type; getAdClass scans the constants in
 * declaration order and returns the class of the first one whose id equals the argument.
 */
package com.fenreria.sdk;

public enum AdType {
    NATIVE_IMG_S_ONE("23", FlowImageAdObject.class),
    NATIVE_IMG_S_THREE("2", NativeImageSThreeAdObject.class),
    NATIVE_IMG_B("3", FlowImageAdObject.class),
    NATIVE_VIDEO("5", FlowVideoAdObject.class),
    REWARDED_VIDEO("8", RewardedVideoAdObject.class),
    REWARDED_VIDEO1("9", RewardedVideo1AdObject.class),
    REWARDED_VIDEO2("10", RewardedVideo2AdObject.class),
    REWARDED_VIDEO3("11", RewardedVideo3AdObject.class),
    REWARDED_VIDEO4("12", RewardedVideo4AdObject.class),
    SPLASH_IMG("19", SplashImageAd.class),
    SPLASH_VIDEO("21", SplashVideoAd.class);

    public final String typeId;
    public final Class adClass;

    AdType(String typeId, Class adClass) {
        this.typeId = typeId;
        this.adClass = adClass;
    }

    /**
     * Returns null for an unknown id, and for a null id because equals(null) is false. Ids "23"
     * and "3" both give FlowImageAdObject.
     */
    public static Class getAdClass(String typeId) {
        for (AdType adType: AdType.values()) {
            if (adType.typeId.equals(typeId))
                return adType.adClass;
        }
        return null;
    }
}
