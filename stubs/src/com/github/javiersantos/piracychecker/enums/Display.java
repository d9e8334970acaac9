// Stand-in for the licence-check library's enums.Display (not served by any registry here).
package com.github.javiersantos.piracychecker.enums;

/**
 * How the checker tells the user about a refused licence.
 */
public enum Display {
    ACTIVITY
}
