/*
 * Stores booleans as 1 or 0 and reads them back.
 */
package com.galletra.androidlib.db;

public class XUTDBUtils {

    public static int convertBooleanToInteger(boolean value) {
        return value ? 1 : 0;
    }


    public static boolean convertIntegerToBoolean(int value) {
        // Only 1 gives true; 2 or -1 give false.
        return value == 1;
    }

}
