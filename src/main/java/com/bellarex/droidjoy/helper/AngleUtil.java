/*
 * Gives the angle of point (x, y) in degrees within [0, 360), counterclockwise from the positive
 * x-axis.
 */
package com.bellarex.droidjoy.helper;

public final class AngleUtil {

    public static double atan2Degrees(double x, double y) {
        double degrees = Math.toDegrees(Math.atan(y / x));

        // Example: x=-1, y=1 gives atan -45, plus 180 is 135.
        if (x < 0 && y >= 0 || x < 0 && y < 0) {
            degrees += 180;

        } else if (x >= 0 && y < 0) {
            degrees += 360;
        }
        return degrees;
    }
}
