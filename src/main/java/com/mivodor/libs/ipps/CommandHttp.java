package com.mivodor.libs.ipps;

/**
 * HTTP command that carries the URI as URL, with parseResponse preset to true.
 */
public class CommandHttp extends CommandURI {
    public String URL;
    public Boolean parseResponse;

    public CommandHttp(String URI) {
        Command = CommandType.HTTP;
        URL = URI;
        parseResponse = true;
    }
}
