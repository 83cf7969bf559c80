/*
 * Text screen command with required Title, Text and Prompt and optional soft keys. Soft keys can
 * be added to a code-built instance.
 */
package com.mivodor.libs.ipps;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class CiscoIPPhoneText extends CiscoIPPSCommand {
    @Element
    private String Title;
    @Element
    private String Text;
    @Element
    private String Prompt;

    /**
     * Null after parsing when the XML has none, and Add then throws NullPointerException.
     */
    @ElementList(inline = true, required = false)
    private List<CiscoIPSoftKeyItem> softKeyItemCollection;

    public CiscoIPPhoneText() {
    }

    public CiscoIPPhoneText(String Title, String Text, String Prompt) {
        this.Title = Title;
        this.Text = Text;
        this.Prompt = Prompt;
        // A code-built screen starts with an empty list so Add works at once.
        softKeyItemCollection = new ArrayList<CiscoIPSoftKeyItem>();
    }

    public void Add(CiscoIPSoftKeyItem softKeyItem) {
        softKeyItemCollection.add(softKeyItem);
    }

    public String getTitle() { return Title; }
    public String getText() { return Text; }
    public String getPrompt() { return Prompt; }
    public List<CiscoIPSoftKeyItem> getSoftKeyItemCollection() { return softKeyItemCollection; }
}
