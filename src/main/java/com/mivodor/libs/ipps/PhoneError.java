/*
 * Maps numeric error codes 0 to 4 to named constants through a static map filled once at class
 * load. valueOf(int) returns null for any number without a constant.
 */
package com.mivodor.libs.ipps;

import java.util.HashMap;
import java.util.Map;

public enum PhoneError
{
    UNKNOWN(0),
    PARSE_ERROR(1),
    FRAME_ERROR(2),
    INTERNAL_FILE_ERROR(3),
    AUTH_ERROR(4);

    private int errorNumber;
    private static Map<Integer, PhoneError> map = new HashMap<>();

    PhoneError(int errorNum)
    {
        this.errorNumber = errorNum;
    }

    static {
        for (PhoneError errorEnum : PhoneError.values()) {
            map.put(errorEnum.errorNumber, errorEnum);
        }
    }

    public static PhoneError valueOf(int errorNumber) {
        return map.get(errorNumber);
    }
}
