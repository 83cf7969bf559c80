/*
 * Key command taking the key name from parts[1] without checking it.
 */
package com.mivodor.libs.ipps;

public class CommandKey extends CommandURI {
    public String Key;

    public CommandKey(String[] parts) {
        Command = CommandType.Key;
        Key = parts[1];
    }

    public String getKey() {
        return Key;
    }

}
