/*
 * Maps a startMedia root holding a single mediaStream element. The convenience constructor builds
 * that stream from its parts.
 */
package com.mivodor.libs.ipps;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "startMedia")
public class CiscoIPStartMedia extends CiscoIPPSCommand {
    @Element private CiscoIPMediaStream mediaStream;

    public CiscoIPStartMedia() {
        // this constructor is required for serialization
    }

    public CiscoIPStartMedia(String onStopped, int receiveVolume, String type, String codec, StreamMode mode, String address, int port) {
        this.mediaStream = new CiscoIPMediaStream(onStopped, receiveVolume, type, codec, mode, address, port);
    }

    public CiscoIPMediaStream getMediaStream() { return mediaStream; }
}
