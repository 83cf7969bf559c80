/*
 * Wraps a device telephony service behind one eagerly created instance so callers can dial a
 * number, send a digit or ask whether the phone is idle. init must run first: it resolves the
 * service and the device object that the other methods use. Until then the device is null, so
 * their calls fail inside the try blocks. sendDigit and callNumber then only log, and isPhoneIdle
 * reports false.
 */
package com.mivodor.dx;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.cisco.telephony.CiscoTelephonyManager;
import com.cisco.telephony.MediaDirection;

public class Telephony  {
    private static Telephony ourInstance = new Telephony();

    public static Telephony getInstance() {
        return ourInstance;
    }

    private Context context = null;
    private CiscoTelephonyManager ctm = null;
    private CiscoTelephonyManager.CiscoTelephonyManagerDevice device = null;

    private Telephony() {

    }

    public void init(Context context) {
        Log.i("Telephony", "init()");
        // Only the first call does the setup; later calls keep the first context and manager even
        // when passed a different context.
        if (this.context == null) {
            // Keeping the application context means this long-lived singleton holds no reference
            // to a shorter-lived component.
            this.context = context.getApplicationContext();
            Object service = context.getSystemService("ciscotelephonymanager");

            // The service may come back as a raw binder that needs wrapping or as a ready manager;
            // anything else, including null, leaves ctm null.
            if (service instanceof IBinder) {
                IBinder binder = (IBinder) service;
                this.ctm = new CiscoTelephonyManager(binder);
            } else if (service instanceof CiscoTelephonyManager) {
                this.ctm = (CiscoTelephonyManager) service;
            } else {
                this.ctm = null;
            }

            // With no manager the device stays null, and every later call fails into its catch
            // block.
            this.device = this.ctm != null ? this.ctm.getCiscoTelephonyManagerDevice() : null;
        }
    }

    public void sendDigit(char digit) {
        Log.i("Telephony", "sendDigit()");

        try {
            // Each digit goes through a newly created call object rather than a kept one.
            CiscoTelephonyManager.CiscoTelephonyManagerCall call = device.createCall();
            call.sendDigits(digit);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Telephony", ex.toString());
        }
    }

    public void callNumber(String number) {
        Log.i("Telephony", "callNumber()");

        try {
            CiscoTelephonyManager.CiscoTelephonyManagerCall call = this.device.createCall();
            // SENDRCV asks for media in both directions on the new call.
            call.originate(number, MediaDirection.MEDIA_DIRECTION_SENDRCV);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Telephony", ex.toString());
        }
    }

    public boolean isPhoneIdle() {
        boolean idle = false;

        try {
            // Any failure, including a null device before init, yields false, so callers cannot
            // tell a busy phone from an unavailable one.
            idle = this.device.getDeviceInfo().isPhoneIdle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return idle;
    }
}
