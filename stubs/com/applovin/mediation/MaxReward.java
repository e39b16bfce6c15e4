// Stand-in for AppLovin MAX (not served): a reward.
package com.applovin.mediation;

public interface MaxReward {
}
