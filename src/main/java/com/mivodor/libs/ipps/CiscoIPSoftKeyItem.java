/*
 * Maps a SoftKeyItem element with required Name, URL and Position and an optional URLDown. The
 * parser chooses between the two constructors by which elements are present.
 */
package com.mivodor.libs.ipps;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SoftKeyItem")
public class CiscoIPSoftKeyItem extends ItemAction {
    @Element
    private String Name;
    @Element
    private String URL;
    @Element
    private int Position;
    @Element(required = false)
    private String URLDown;

    public CiscoIPSoftKeyItem(@Element(name="Name") String Name, @Element(name="URL") String URL, @Element(name="URLDown") String URLDown, @Element(name="Position") int Position) {
        // Both URLs reach ItemAction, so a press and a release action can differ.
        super(URL, URLDown);
        this.Name = Name;
        this.URL = URL;
        this.URLDown = URLDown;
        this.Position = Position;
    }

    public CiscoIPSoftKeyItem(@Element(name="Name") String Name, @Element(name="URL") String URL, @Element(name="Position") int Position) {
        // ItemAction gets "" while the URLDown field stays null, so getURLDown returns null for
        // these items.
        super(URL, "");
        this.Name = Name;
        this.URL = URL;
        this.Position = Position;
    }

    public String getName() { return Name; }
    public String getURL() { return URL; }
    public String getURLDown() { return URLDown; }
    public int getPosition() { return Position; }
}
