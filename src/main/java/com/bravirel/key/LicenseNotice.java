package com.bravirel.key;

/**
 * Tells the user on the console how the library is licensed.
 */
public class LicenseNotice {

    public static void printUnlicensedNotice() {
        System.out.println("No valid licence is loaded: no client can be created.");
    }

    public static void printLicenseInfo() {
        System.out.println(LicenseManager.describe());
    }
}
