/*
 * Maps a CiscoIPPhoneError element, with the error number as the Number attribute and the message
 * as its text content.
 */
package com.mivodor.libs.ipps;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "CiscoIPPhoneError")
public class CiscoIPPhoneError implements Serializable {
    @Attribute
    private int Number;
    @Text
    private String value;

    public CiscoIPPhoneError() {
    }

    public CiscoIPPhoneError(PhoneError Error, String errorText) {
        // Stores the enum ordinal, so reordering PhoneError constants changes the numbers written.
        this.Number = Error.ordinal();
        this.value = errorText;
    }

    public int getNumber() { return Number; }
    public String getValue() { return value; }
    public PhoneError getError() { return PhoneError.valueOf(Number); }
}
