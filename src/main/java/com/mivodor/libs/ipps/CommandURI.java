/*
 * Turns a colon-separated command string into a CommandURI subclass chosen by the text before the
 * first colon. Each subclass gets the split fields, except http, which gets the whole string, and
 * Dial, which gets only the second field. Unrecognized commands are logged and return null, so
 * callers must check the result.
 */
package com.mivodor.libs.ipps;

import android.util.Log;

import java.io.Serializable;

public class CommandURI implements Serializable
{
    public enum CommandType
    {
        SoftKey,
        Streaming,
        Play,
        Init,
        Key,
        HTTP,
        Dial
    }

    public CommandType Command;

    public CommandURI()
    {
    }

    public static CommandURI Parse(String URI)
    {
        CommandURI res = null;
        String[] params = URI.split(":");
        String command = params[0].trim();

        switch (command)
        {
            case "RTPRx":
            case "RTPMRx":
            case "RTPTx":
            case "RTPMTx":
                res = new CommandStreaming(params);
                break;

            case "Init":
                res = new CommandInit(params);
                break;

            case "Key":
                res = new CommandKey(params);
                break;

            case "Dial":
                // Needs a field after the colon, as in "Dial:123".
                res = new CommandDial(params[1].trim());
                break;

            case "http":
                res = new CommandHttp(URI);
                break;

            case "SoftKey":
                res = new CommandSoftKey(params);
                break;

            case "Play":
                res = new CommandPlay(params);
                break;

            default:
                Log.e("CommandURI", "Unknown command: " + command);
                res = null;
                break;
        }

        return res;
    }
}
