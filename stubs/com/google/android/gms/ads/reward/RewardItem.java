/* Plain stand-in for the AdMob SDK's RewardItem (stubs/): the reward a rewarded video grants. */
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
