/*
 * Maps a ResponseItem element whose Status, Data and URL attributes are all required by default.
 */
package com.mivodor.libs.ipps;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "ResponseItem")
public class CiscoIPResponseItem implements Serializable {
    @Attribute private String Status;
    @Attribute private String Data;
    @Attribute private String URL;

    public CiscoIPResponseItem() {
    }

    /**
     * Lower-case parameters are stored in the capitalized fields that carry the XML mapping.
     */
    public CiscoIPResponseItem(String status, String data, String URL) {
        this.Status = status;
        this.Data = data;
        this.URL = URL;
    }

    public String getStatus() { return Status; }
    public String getData() { return Data; }
    public String getURL() { return URL; }
}
