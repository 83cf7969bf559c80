/*
 * Image screen command with optional WindowMode and appId attributes and required Title, Prompt,
 * URL and location elements. Soft keys are optional.
 */
package com.mivodor.libs.ipps;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class CiscoIPPhoneImageFile extends CiscoIPPSCommand {
    @Attribute(required = false) private String WindowMode;
    @Attribute(required = false) private String appId;
    @Element private String Title;
    @Element private String Prompt;
    @Element private String URL;
    @Element private int LocationX;
    @Element private int LocationY;
    /**
     * When the XML has no soft keys, the no-arg path leaves this null, so callers must check
     * before iterating.
     */
    @ElementList(inline = true, required = false)
    private List<CiscoIPSoftKeyItem> softKeyItemCollection;

    /**
     * Used by the XML parser, which fills the fields afterwards.
     */
    public CiscoIPPhoneImageFile() {

    }

    /**
     * A code-built screen is placed at 0,0 and starts with an empty soft-key list.
     */
    public CiscoIPPhoneImageFile(String Title, String Prompt, String URL) {
        this.Title = Title;
        this.Prompt = Prompt;
        this.URL = URL;
        this.LocationX = 0;
        this.LocationY = 0;
        softKeyItemCollection = new ArrayList<CiscoIPSoftKeyItem>();
    }

    public String getAppId() { return appId; }
    public String getTitle() { return Title; }
    public String getPrompt() { return Prompt; }
    public int getLocationX() { return LocationX; }
    public int getLocationY() { return LocationY; }
    public String getURL() { return URL; }
    public List<CiscoIPSoftKeyItem> getSoftKeyItemCollection() { return softKeyItemCollection; }
}
