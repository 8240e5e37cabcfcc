/*
 * Stand-in for Amazon Publisher Services SDK (com.amazon.device.ads): a failed bid request. The app
 * reads nothing from it.
 */
package com.amazon.device.ads;

public class AdError {

    AdError() {
    }
}
