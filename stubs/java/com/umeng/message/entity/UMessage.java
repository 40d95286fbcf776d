// Stand-in for Umeng push's UMessage: a pushed message, of which only the custom payload is kept.
package com.umeng.message.entity;

public class UMessage {
    /** The sender's own payload, as the push service delivers it (here: whatever a test puts). */
    public String custom;
}
