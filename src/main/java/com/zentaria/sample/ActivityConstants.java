package com.zentaria.sample;

/**
 * Constants shared by the screens that build MQTT connections.
 */
public class ActivityConstants {
    /** An empty text field, e.g. no topic or message for the last will. */
    public static final String empty = "";
}
