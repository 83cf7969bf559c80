/*
 * Audio codec names with their display labels. A static map built from the labels turns stream
 * text back into a constant.
 */
package com.mivodor.libs.ipps;

import java.util.HashMap;
import java.util.Map;

public enum Codec {
                    G_711("G.711"),
                    G_722("G.722"),
                    G_723("G.723"),
                    G_728("G.728"),
                    G_729("G.729"),
                    GSM("GSM"),
                    Wideband("Wideband"),
                    iLBC("iLBC");

                    /**
                     * Filled in the static block, which runs after every constant exists.
                     */
                    private static Map<String, Codec> map = new HashMap<String, Codec>();
                    static {
                        for (Codec codec : Codec.values()) {
                            map.put(codec.text, codec);
                        }
                    }

                    private String text;

                    Codec(String text) {
                        this.text = text;
                    }

                    public static Codec fromString(String codec) {
                        // An exact, case-sensitive match; unknown text or null gives null.
                        return map.get(codec);
                    }

                    /**
                     * Returns the label, so "G.711" is returned for G_711, while name() still
                     * gives "G_711".
                     */
                    public String toString() { return this.text; }
}
