/*
 * Reports license status: checkLicense answers true on every call and takes no input.
 */
package com.caltevik.donutantiesp.managers;

public class LicenseManager {
    public boolean checkLicense() { return true; }
}
