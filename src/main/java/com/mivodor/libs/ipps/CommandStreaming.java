/*
 * Parses an RTP streaming command from split parts. parts[0] names the type, parts[1] is "stop" or
 * an address, parts[2] a port and parts[3] a volume. Multicast and direction flags come from the
 * type name.
 */
package com.mivodor.libs.ipps;

public class CommandStreaming extends CommandURI {
    public enum RTPCommand {
        RTPRx,
        RTPMRx,
        RTPTx,
        RTPMTx
    }

    public RTPCommand Type;
    public boolean IsStop;
    public boolean IsMulticast;
    public boolean IsReceive;
    public int Volume;
    public String Address;
    public int Port;

    public CommandStreaming(String[] parts) {
        Command = CommandType.Streaming;
        Type = RTPCommand.valueOf(parts[0]);
        // Compared case-insensitively, so "Stop" and "STOP" both stop.
        IsStop = parts[1].toLowerCase().equals("stop");
        IsMulticast = Type.equals(RTPCommand.RTPMRx) || Type.equals(RTPCommand.RTPMTx);
        IsReceive = Type.equals(RTPCommand.RTPMRx) || Type.equals(RTPCommand.RTPRx);

        // Volume is read whenever a fourth part exists, even for a stop.
        if (parts.length > 3) {
            Volume = Integer.parseInt(parts[3]);
        }
        if (!IsStop && parts.length > 2) {
            Address = parts[1];
            Port = Integer.parseInt(parts[2]);
        }
    }

    @Override
    public String toString() {
        return "CommandStreaming: " + Type.toString() + " - " + Address + ":" + Port + " R:" + IsReceive + " M:" + IsMulticast + " S:" + IsStop + " V:" + Volume;
    }

}
