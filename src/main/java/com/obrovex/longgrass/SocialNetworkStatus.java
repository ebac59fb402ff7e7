/*
 * Declares getters for a status string, a location link string and an int network type.
 */
package com.obrovex.longgrass;

public interface SocialNetworkStatus {

    public String getStatus();

    public String getLocationLink();

    public int getNetworkType();
}
