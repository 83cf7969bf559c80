/*
 * Maps one ExecuteItem XML element: a required URL attribute and an optional Priority. Both are
 * passed to ItemAction and also kept here for the getters.
 */
package com.mivodor.libs.ipps;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "ExecuteItem")
public class CiscoIPExecuteItem extends ItemAction {
    @Attribute
    private String URL;
    @Attribute(required = false)
    private int Priority;

    /**
     * The parameter annotations let the XML parser match attributes to this constructor when it
     * builds the item.
     */
    public CiscoIPExecuteItem(@Attribute(name="URL") String URL, @Attribute(name="Priority") int Priority) {
        super(URL, Priority);
        this.URL = URL;
        this.Priority = Priority;
    }

    /**
     * Used when Priority is absent: the URI is parsed as with Priority 0, which is
     * EXECUTE_IMMEDIATELY.
     */
    public CiscoIPExecuteItem(@Attribute(name="URL") String URL) {
        super(URL, 0);
        this.URL = URL;
    }

    public String getURL() { return URL; }
    /**
     * Priority 0, 1 and 2 map to the three constants in declaration order; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public PriorityType getPriority() { return PriorityType.fromOrdinal(Priority); }

    public enum PriorityType {
        EXECUTE_IMMEDIATELY,
        EXECUTE_WHEN_IDLE,
        EXECUTE_IF_IDLE;

        /**
         * values() returns a new array on each call, so one copy is cached for every lookup.
         */
        private static PriorityType[] allValues = values();
        public static PriorityType fromOrdinal(int n) { return allValues[n]; }
    }
}
