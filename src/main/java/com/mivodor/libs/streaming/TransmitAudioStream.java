/*
 * Sends microphone audio as a PCMU RTP stream to a unicast or multicast destination with the
 * android.net.rtp classes. start() binds an AudioStream to a local address and puts the audio
 * manager in communication mode with the speaker on and the microphone unmuted. It then joins the
 * stream to a new AudioGroup. toggleMute() flips that group between normal and muted, and stop()
 * releases both and restores normal audio mode. start() must come before toggleMute() and stop().
 */
package com.mivodor.libs.streaming;

import android.content.Context;
import android.media.AudioManager;
import android.net.rtp.AudioCodec;
import android.net.rtp.AudioGroup;
import android.net.rtp.AudioStream;
import android.net.rtp.RtpStream;
import android.os.StrictMode;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;

public class TransmitAudioStream
{
    AudioManager audioManager;
    AudioStream audioStream;
    AudioGroup audioGroup;
    Context context;

    public TransmitAudioStream(Context context)
    {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void start(InetAddress destinationAddr, int destinationPort) throws SocketException, UnknownHostException
    {
        // Permits network calls on the calling thread for the socket work below.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);

        // Create AudioStream
        audioStream = new AudioStream(InetAddress.getByAddress(getLocalIPAddress()));
        audioStream.setCodec(AudioCodec.PCMU);
        audioStream.setMode(RtpStream.MODE_SEND_ONLY);
        // stop() sets this back to MODE_NORMAL.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        audioGroup = new AudioGroup();
        // Normal mode sends microphone input; toggleMute() switches to MODE_MUTED to silence it.
        audioGroup.setMode(AudioGroup.MODE_NORMAL);

        audioManager.setSpeakerphoneOn(true);
        audioManager.setMicrophoneMute(false);

        String msg = "Starting " + destinationAddr + ":" + destinationPort;

        if (destinationAddr.isMulticastAddress())
            Log.i("TransmitAudio", msg + " - Multicast");
        else
        {
            Log.i("TransmitAudio", msg + " - Unicast");
        }

        audioStream.setCodec(AudioCodec.PCMU);
        audioStream.setMode(RtpStream.MODE_SEND_ONLY);
        // associate() must come before join(), because a stream in a group is busy and can no
        // longer be reconfigured.
        audioStream.associate(destinationAddr, destinationPort);
        audioStream.join(audioGroup);
    }

    public void toggleMute()
    {
        // Any mode other than MODE_NORMAL switches back to normal.
        if (audioGroup.getMode() == AudioGroup.MODE_NORMAL)
            audioGroup.setMode(AudioGroup.MODE_MUTED);
        else
            audioGroup.setMode(AudioGroup.MODE_NORMAL);
    }

    /**
     * Detaches and releases the stream before clearing the group. Calling it before start() or
     * twice throws NullPointerException.
     */
    public void stop()
    {
        audioStream.join(null);
        audioStream.release();
        audioStream = null;

        audioGroup.clear();
        audioGroup = null;

        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    // Returns the last non-loopback address found on any network interface
    public static byte[] getLocalIPAddress()
    {
        // Stays null if no interface has a non-loopback address or if enumeration throws. Later
        // matches overwrite earlier ones, so the result depends on interface order and may be
        // IPv6.
        byte[] ip = null;
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        ip = inetAddress.getAddress();
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            Log.i("TransmitAudioStream", ex.toString());
        }

        Log.i("TransmitAudioStream", "My IP: " + Arrays.toString(ip));

        return ip;
    }

}
