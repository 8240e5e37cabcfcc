/*
 * Stand-in for Amazon Publisher Services SDK (com.amazon.device.ads): a won bid. The stand-in
 * never wins one (there is no network), so nothing creates it outside this package.
 */
package com.amazon.device.ads;

public class DTBAdResponse {

    DTBAdResponse() {
    }
}
