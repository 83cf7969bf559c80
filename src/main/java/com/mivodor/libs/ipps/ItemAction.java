/*
 * Holds an action's press URL and optional release URL together with their CommandURI objects,
 * which are parsed once at construction. Either command can be null if Parse rejects the string.
 * The priority constructor sets BusyDetect only for priority 1 HTTP commands. The no-argument
 * constructor parses nothing.
 */
package com.mivodor.libs.ipps;

import java.io.Serializable;

public class ItemAction implements Serializable
{
    public final String URL;
    public final String URLDown;
    public final boolean BusyDetect;

    public CommandURI commandURI;
    public CommandURI commandURIDown;


    public ItemAction()
    {
        URL = "";
        URLDown = "";
        BusyDetect = false;
    }

    public ItemAction(String URL, String URLDown)
    {
        this.URL = URL;
        this.URLDown = URLDown;
        BusyDetect = false;

        commandURI = CommandURI.Parse(this.URL);
        if (!URLDown.isEmpty())
            commandURIDown = CommandURI.Parse(this.URLDown);
    }


    public ItemAction(String URL, int priority)
    {
        this.URL = URL;
        this.URLDown = "";
        commandURI = CommandURI.Parse(this.URL);
        // Busy detection only applies to priority 1 HTTP commands
        BusyDetect = priority == 1 && commandURI instanceof CommandHttp;
    }

}
