package com.cisco.telephony;

/**
 * Stand-in for the phone's media direction type, part of its telephony service.
 */
public enum MediaDirection {
    MEDIA_DIRECTION_SENDRCV
}
