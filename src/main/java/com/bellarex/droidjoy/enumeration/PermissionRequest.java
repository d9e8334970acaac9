package com.bellarex.droidjoy.enumeration;

/**
 * A single constant for the coarse-location permission request.
 */
public enum PermissionRequest {
    ACCESS_COARSE_LOCATION_REQUEST
}
