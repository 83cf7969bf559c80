/*
 * Lists the streaming directions: send, receive, or both.
 */
package com.mivodor.libs.ipps;

public enum StreamMode
{
    send,
    receive,
    sendReceive
}
