/*
 * Turns an incoming command string into the matching command object. The string is first stripped
 * of "XML=" and then tested against each CommandType name in declaration order. Every match
 * deserializes and overwrites the result, so the last matching type wins. A string matching no
 * type, or whose last match fails to parse, yields null.
 */
package com.mivodor.libs.ipps;

import android.util.Log;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class CiscoIPPS {
    public static CiscoIPPSCommand parse(String commandStr) {
        // replace removes every occurrence, including any inside the XML body itself.
        String s = commandStr.replace("XML=", "");

        CiscoIPPSCommand result = null;
        for (CommandType cmdType : CommandType.values()) {
            // A plain substring test, so a name appearing anywhere counts. Text mentioning
            // "CiscoIPPhoneText" inside a CiscoIPPhoneExecute URL is finally read as
            // CiscoIPPhoneText, because that constant comes later.
            if (s.contains(cmdType.toString())) {
                switch (cmdType) {
                    case CiscoIPPhoneExecute:
                        result = deserialize(s, CiscoIPPhoneExecute.class);
                        break;
                    case CiscoIPPhoneImageFile:
                        result = deserialize(s, CiscoIPPhoneImageFile.class);
                        break;
                    case CiscoIPPhoneInput:
                        result = deserialize(s, CiscoIPPhoneInput.class);
                        break;
                    case CiscoIPPhoneMenu:
                        result = deserialize(s, CiscoIPPhoneMenu.class);
                        break;
                    case CiscoIPPhoneText:
                        result = deserialize(s, CiscoIPPhoneText.class);
                        break;
                    case startMedia:
                        result = deserialize(s, CiscoIPStartMedia.class);
                        break;
                }
            }
        }

        return result;
    }

    // Reads the XML into an instance of the given command class; null on failure
    private static CiscoIPPSCommand deserialize(String incomingCommand, Class<? extends CiscoIPPSCommand> aClass) {
        CiscoIPPSCommand result = null;
        try {
            // A new Persister is created for each call; none is shared between calls.
            Serializer serializer = new Persister();
            result = serializer.read(aClass, incomingCommand);
        } catch (Exception e) {
            Log.e("CiscoIPPS", "Unable to deserialize " + incomingCommand);
            Log.e("CiscoIPPS", Log.getStackTraceString(e));
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The constant names must equal the XML root names, since parse searches the text for each
     * constant's name.
     */
    public enum CommandType {
        CiscoIPPhoneExecute,
        CiscoIPPhoneImageFile,
        CiscoIPPhoneInput,
        CiscoIPPhoneMenu,
        CiscoIPPhoneText,
        startMedia,
    }
}
