package com.pridatia.shwelink;

/**
 * Debug log used across the app.
 */
public class PSI_Debug {

    public static void out(String text) {
        System.out.println(text);
    }
}
