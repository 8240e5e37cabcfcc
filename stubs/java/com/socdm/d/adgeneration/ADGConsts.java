/*
 * Stand-in for Ad Generation SDK (com.socdm.d.adgeneration): SDK constants.
 */
package com.socdm.d.adgeneration;

public class ADGConsts {

    public enum ADGErrorCode {
        EXCEED_LIMIT,
        NEED_CONNECTION,
        NO_AD,
        RECEIVED_FILLER,
        COMMUNICATION_ERROR,
        UNKNOWN
    }
}
