/*
 * Stand-in for the Tencent COS SDK's StringUtils, which no registry serves: only the empty check
 * that TabMainActivity calls.
 */
package com.tencent.cos.xml.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
