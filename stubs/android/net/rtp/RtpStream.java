package android.net.rtp;

/**
 * Stand-in for android.net.rtp.RtpStream: part of the phone's Android, absent from Robolectric's
 * android-all. It holds the one mode that is used.
 */
public class RtpStream {
    /**
     * Android's RtpStream also defines MODE_NORMAL and MODE_RECEIVE_ONLY and has address and port
     * getters, none of which exist here.
     */
    public static final int MODE_SEND_ONLY = 1;
}
