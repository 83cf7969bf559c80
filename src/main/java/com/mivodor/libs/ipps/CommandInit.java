/*
 * Init command whose target comes from parts[1]; for example, parts {x, "Messages"} gives Type
 * Messages.
 */
package com.mivodor.libs.ipps;

public class CommandInit extends CommandURI {
    public enum Init {
        Services,
        CallHistory,
        Messages,
        Directory
    }

    public Init Type;

    public CommandInit(String[] parts) {
        Command = CommandType.Init;
        // valueOf is case-sensitive; an unknown name throws IllegalArgumentException, and fewer
        // than two parts throw ArrayIndexOutOfBoundsException.
        Type = Init.valueOf(parts[1]);
    }
}
