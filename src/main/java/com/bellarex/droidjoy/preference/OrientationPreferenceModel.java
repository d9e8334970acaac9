/*
 * Holds the chosen orientation, which is null until set. resetToStandardValues picks
 * OrientationType.STANDARD_LANDSCAPE.
 */
package com.bellarex.droidjoy.preference;

import com.bellarex.droidjoy.enumeration.OrientationType;

public class OrientationPreferenceModel {

    private OrientationType orientationType;

    public OrientationType getOrientationType() {
        return orientationType;
    }

    public void resetToStandardValues() {
        setOrientationType(OrientationType.STANDARD_LANDSCAPE);
    }

    public void setOrientationType(final OrientationType orientationType) {
        this.orientationType = orientationType;
    }

}
