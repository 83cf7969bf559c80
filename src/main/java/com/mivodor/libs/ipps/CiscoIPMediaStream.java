/*
 * Maps a mediaStream element: onStopped and receiveVolume as attributes, and type, codec, mode,
 * address and port as child elements. The codec is kept as raw text and turned into a Codec only
 * when read.
 */
package com.mivodor.libs.ipps;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "mediaStream")
public class CiscoIPMediaStream implements Serializable {
    /**
     * Both attributes are required by default, so a stream without either fails to deserialize.
     */
    @Attribute private String onStopped;
    @Attribute private int receiveVolume;
    @Element private String type;
    @Element private String codec;
    @Element private StreamMode mode;
    @Element private String address;
    @Element private int port;

    public CiscoIPMediaStream() {
        // required by serialization
    }

    public CiscoIPMediaStream(String onStopped, int receiveVolume, String type, String codec, StreamMode mode, String address, int port) {
        this.onStopped = onStopped;
        this.receiveVolume = receiveVolume;
        this.type = type;
        this.codec = codec;
        this.mode = mode;
        this.address = address;
        this.port = port;
    }

    public String getOnStopped() { return onStopped; }
    public int getReceiveVolume() { return receiveVolume; }
    public String getType() { return type; }
    /**
     * Converted on each call; text that matches no Codec label exactly, such as "G711" instead of
     * "G.711", gives null.
     */
    public Codec getCodec() { return Codec.fromString(codec); }
    public StreamMode getMode() { return mode; }
    public String getAddress() { return address; }
    public int getPort() { return port; }
}
