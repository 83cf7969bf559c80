/*
 * Response message holding one or more ResponseItem elements. It is not a CiscoIPPSCommand, so
 * parse never returns it.
 */
package com.mivodor.libs.ipps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "CiscoIPPhoneResponse")
public class CiscoIPPhoneResponse implements Serializable {
    /**
     * Initialized at declaration, so both constructors start with a list Add can use.
     */
    @ElementList(inline = true)
    private List<CiscoIPResponseItem> responseItems = new ArrayList<CiscoIPResponseItem>();

    public CiscoIPPhoneResponse() {
    }

    public CiscoIPPhoneResponse(CiscoIPResponseItem responseItem) {
        Add(responseItem);
    }

    public void Add(CiscoIPResponseItem responseItem) {
        responseItems.add(responseItem);
    }

    public List<CiscoIPResponseItem> getResponseItems() { return responseItems; }
}
