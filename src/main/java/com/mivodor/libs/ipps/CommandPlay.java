/*
 * Play command taking the file reference from parts[1].
 */
package com.mivodor.libs.ipps;

public class CommandPlay extends CommandURI {
    public String RawFile;

    public CommandPlay(String[] parts) {
        Command = CommandType.Play;
        RawFile = parts[1];
    }
}
