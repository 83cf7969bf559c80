/*
 * Menu screen command with a required Title, Prompt and MenuItem list and optional soft keys. It
 * has no Add method, so entries go through the list returned by the getter.
 */
package com.mivodor.libs.ipps;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class CiscoIPPhoneMenu extends CiscoIPPSCommand {
    @Element
    private String Title;
    @Element
    private String Prompt;
    @ElementList(inline = true)
    private List<CiscoIPMenuItem> menuItemCollection;
    /**
     * Null after parsing when absent, and also null on a code-built menu.
     */
    @ElementList(inline = true, required = false)
    private List<CiscoIPSoftKeyItem> softKeyItemCollection;

    public CiscoIPPhoneMenu() {
    }

    /**
     * Creates an empty menu list only; soft keys stay null.
     */
    public CiscoIPPhoneMenu(String Title, String Prompt) {
        this.Title = Title;
        this.Prompt = Prompt;
        menuItemCollection = new ArrayList<CiscoIPMenuItem>();
    }

    public String getTitle() { return Title; }
    public String getPrompt() { return Prompt; }
    public List<CiscoIPMenuItem> getMenuItemCollection() { return menuItemCollection; }
    public List<CiscoIPSoftKeyItem> getSoftKeyItemCollection() { return softKeyItemCollection; }
}
