/*
 * Dial command that carries the URI as URL, with parseResponse preset to true.
 */
package com.mivodor.libs.ipps;

public class CommandDial extends CommandURI {
    public String URL;
    public Boolean parseResponse;

    public CommandDial(String URI) {
        Command = CommandType.Dial;
        URL = URI;
        parseResponse = true;
    }
}
