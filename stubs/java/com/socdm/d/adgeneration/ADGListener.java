/*
 * Stand-in for Ad Generation SDK (com.socdm.d.adgeneration): ADG view events.
 */
package com.socdm.d.adgeneration;

public abstract class ADGListener {

    public abstract void onReceiveAd();

    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
    }

    public void onOpenUrl() {
    }
}
