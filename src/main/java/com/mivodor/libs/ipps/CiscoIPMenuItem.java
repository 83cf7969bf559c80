/*
 * Maps a MenuItem element with required Name and URL children; the URL also goes to ItemAction
 * with priority 0.
 */
package com.mivodor.libs.ipps;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "MenuItem")
public class CiscoIPMenuItem extends ItemAction {
    @Element
    private String Name;
    @Element
    private String URL;

    public CiscoIPMenuItem(@Element(name = "Name") String Name, @Element(name = "URL") String URL) {
        super(URL, 0);
        this.Name = Name;
        this.URL = URL;
    }

    public String getName() { return Name; }
    public String getURL() { return URL; }
}
