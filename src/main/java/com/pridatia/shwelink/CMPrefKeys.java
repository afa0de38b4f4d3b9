/*
 * Names the intent actions and extras used for local broadcasts; for example, RECEIVED_NEW_MESSAGE
 * is the action and RECEIVED_MESSAGE the extra key that CMApplication uses for each received
 * notification.
 */
package com.pridatia.shwelink;

public class CMPrefKeys {
    public static final String REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE";
    public static final String RECEIVED_TOKEN = "RECEIVED_TOKEN";
    public static final String RECEIVED_PLAYERID = "RECEIVED_PLAYERID";
    public static final String RECEIVED_MESSAGE = "RECEIVED_MESSAGE";
    public static final String RECEIVED_NEW_MESSAGE="RECEIVED_NEW_MESSAGE";
}
