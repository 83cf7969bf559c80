/*
 * Holds one field of an input screen: label, query-string parameter name, optional default and
 * input flags read from XML, plus a value entered later that is not mapped to XML.
 */
package com.mivodor.libs.ipps;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "InputItem")
public class CiscoIPInputItem implements Serializable {
    @Element private String DisplayName;
    @Element private String QueryStringParam;
    @Element(required = false) private String DefaultValue;
    @Element private InputFlag InputFlags;

    /**
     * Has no XML annotation, so the parser never fills it and it stays null until setValue.
     */
    private String Value;

    public CiscoIPInputItem() {
    }

    public CiscoIPInputItem(String DisplayName, String QueryStringParam, String DefaultValue, InputFlag InputFlags) {
        this.DisplayName = DisplayName;
        this.QueryStringParam = QueryStringParam;
        this.DefaultValue = DefaultValue;
        this.InputFlags = InputFlags;
    }

    public String getDisplayName() { return DisplayName; }
    public String getQueryStringParam() { return QueryStringParam; }
    public String getDefaultValue() { return DefaultValue; }
    public InputFlag getInputFlags() { return InputFlags; }

    public String getValue() {
        // Precedence is entered value, then default, then an empty string; for example, with no
        // entry and default "5" it returns "5".
        return Value != null ? Value : DefaultValue != null ? DefaultValue : "";
    }

    /**
     * Tells an entered empty string apart from no entry, since getValue can return "" in both
     * cases.
     */
    public Boolean valueSet() {
        return Value != null;
    }

    public void setValue(String newValue) {
        Value = newValue;
    }
}
