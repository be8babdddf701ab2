/*
 * Wraps Long.parseLong and Integer.parseInt so a bad string never throws: any exception is printed
 * and logged under NumberUtils_xyz, and the result falls back to 0 or to the caller's default.
 * test does nothing.
 */
package com.google.utils;

import android.util.Log;

public class NumberUtils {
    private static final String TAG = "NumberUtils_xyz";
    public static void test() {}

    /**
     * Null, empty, non-numeric or out-of-range input, such as "9223372036854775808", returns 0,
     * which can't be told apart from a parsed "0".
     */
    public static long parse_long(String str) {
        long ret_val = 0;

        try {
            ret_val = Long.parseLong(str);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "parse_long error : " + ex.toString());
        }

        return ret_val;
    }

    public static long parse_long(String str,long default_val) {
        long ret_val = 0;

        try {
            ret_val = Long.parseLong(str);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "parse_long error : " + ex.toString());
            ret_val = default_val;
        }

        return ret_val;
    }

    public static int parse_int(String str) {
        int ret_val = 0;

        try {
            ret_val = Integer.parseInt(str);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "parse_int error : " + ex.toString());
        }

        return ret_val;
    }

    /**
     * Only a failed parse returns default_val: "abc" with default 5 gives 5, while "0" gives 0.
     */
    public static int parse_int(String str,int default_val) {
        int ret_val = 0;

        try {
            ret_val = Integer.parseInt(str);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "parse_int error : " + ex.toString());
            ret_val = default_val;
        }

        return ret_val;
    }

}
