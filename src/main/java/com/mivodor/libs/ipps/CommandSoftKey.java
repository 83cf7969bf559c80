/*
 * Soft-key command naming the key from parts[1]. Dial and EditDial also take a number from
 * parts[2].
 */
package com.mivodor.libs.ipps;

public class CommandSoftKey extends CommandURI {
    public enum SoftKey {
        Back,
        Cancel,
        Exit,
        Next,
        Search,
        Select,
        Submit,
        Update,
        Dial,
        EditDial
    }

    public SoftKey SoftKeyName;
    public boolean IsDialOrEditDial;
    public String Number;

    public CommandSoftKey(String[] parts) {
        // The name must match a constant exactly, or valueOf throws IllegalArgumentException.
        SoftKeyName = SoftKey.valueOf(parts[1]);
        Command = CommandType.SoftKey;
        // Only these two keys read parts[2]; for the others IsDialOrEditDial stays false and
        // Number stays null.
        if (SoftKeyName == SoftKey.Dial || SoftKeyName == SoftKey.EditDial) {
            IsDialOrEditDial = true;
            Number = parts[2];
        }
    }
}
