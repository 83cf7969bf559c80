package com.cisco.telephony;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the desk phone's telephony service, a device that can't be had here. It keeps the
 * digits sent and the numbers called, and the phone is idle until a call is originated.
 */
public class CiscoTelephonyManager {
    public final List<Character> digitsSent = new ArrayList<Character>();
    public final List<String> numbersCalled = new ArrayList<String>();
    private final CiscoTelephonyManagerDevice device = new CiscoTelephonyManagerDevice();

    public CiscoTelephonyManager(IBinder binder) {
    }

    public CiscoTelephonyManagerDevice getCiscoTelephonyManagerDevice() {
        return device;
    }

    public class CiscoTelephonyManagerDevice {
        public CiscoTelephonyManagerCall createCall() {
            return new CiscoTelephonyManagerCall();
        }

        public CiscoTelephonyManagerDeviceInfo getDeviceInfo() {
            return new CiscoTelephonyManagerDeviceInfo();
        }
    }

    public class CiscoTelephonyManagerDeviceInfo {
        public boolean isPhoneIdle() {
            return numbersCalled.isEmpty();
        }
    }

    public class CiscoTelephonyManagerCall {
        public void sendDigits(char digit) {
            digitsSent.add(digit);
        }

        public void originate(String number, MediaDirection direction) {
            numbersCalled.add(number);
        }
    }
}
