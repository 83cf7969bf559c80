/*
 * Input screen command: required Title, Prompt and URL, at least the input-item list, and optional
 * soft keys. Items can be added to an instance built in code.
 */
package com.mivodor.libs.ipps;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class CiscoIPPhoneInput extends CiscoIPPSCommand {
    @Element private String Title;
    @Element private String Prompt;
    @Element private String URL;
    @ElementList(inline = true)
    private List<CiscoIPInputItem> inputItemCollection;
    /**
     * Absent soft keys leave this null after parsing, since no constructor creates it.
     */
    @ElementList(inline = true, required = false)
    private List<CiscoIPSoftKeyItem> softKeyItemCollection;

    public CiscoIPPhoneInput() {
    }

    /**
     * Creates only the input list, so getSoftKeyItemCollection returns null on a code-built
     * screen.
     */
    public CiscoIPPhoneInput(String Title, String Prompt, String URL) {
        this.Title = Title;
        this.Prompt = Prompt;
        this.URL = URL;
        this.inputItemCollection = new ArrayList<CiscoIPInputItem>();
    }

    /**
     * Works after the three-arg constructor or after parsing; on a bare no-arg instance the list
     * is null and this throws NullPointerException.
     */
    public void Add(CiscoIPInputItem inputItem) {
        inputItemCollection.add(inputItem);
    }

    public String getTitle() { return Title; }
    public String getPrompt() { return Prompt; }
    public String getURL() { return URL; }
    public List<CiscoIPInputItem> getInputItemCollection() { return inputItemCollection; }
    public List<CiscoIPSoftKeyItem> getSoftKeyItemCollection() { return softKeyItemCollection; }
}
