package android.net.rtp;

/**
 * Stand-in for android.net.rtp.AudioCodec: part of the phone's Android, absent from Robolectric's
 * android-all. Only PCMU is offered, with its RTP payload type.
 */
public class AudioCodec {
    public static final AudioCodec PCMU = new AudioCodec(0);

    /**
     * Android's AudioCodec also carries rtpmap and fmtp strings and a getCodec lookup, which this
     * stub lacks.
     */
    public final int type;

    private AudioCodec(int type) {
        this.type = type;
    }
}
