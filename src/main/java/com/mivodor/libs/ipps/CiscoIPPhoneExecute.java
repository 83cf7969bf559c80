/*
 * Execute command whose ExecuteItem children sit directly under the root. The list starts empty so
 * Add works on a newly built instance.
 */
package com.mivodor.libs.ipps;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class CiscoIPPhoneExecute extends CiscoIPPSCommand {
    @ElementList(inline = true) private List<CiscoIPExecuteItem> executeItemCollection = new ArrayList<CiscoIPExecuteItem>();

    public void Add(CiscoIPExecuteItem executeItem) {
        executeItemCollection.add(executeItem);
    }

    public List<CiscoIPExecuteItem> getExecuteItemCollection() { return executeItemCollection; }
}
