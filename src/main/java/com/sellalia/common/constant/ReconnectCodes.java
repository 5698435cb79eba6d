/*
 * Holds two fixed byte arrays of codes, a first and a second set.
 */
package com.sellalia.common.constant;

public class ReconnectCodes {
    public static final byte[] firstCodes = {4,6,7,11,12,13,14,15};

    public static final byte[] secondCodes = {1,2,18,19};

}
