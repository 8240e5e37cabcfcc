/*
 * Stand-in for Google Mobile Ads SDK (com.google.android.gms.ads.initialization): the result
 * MobileAds.initialize hands its listener; the stand-in has no adapters to report on.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
