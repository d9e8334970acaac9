package com.bellarex.droidjoy.enumeration;

/**
 * Three profile kinds: old, new, or built from a template.
 */
public enum ProfileType {
    OLD,
    NEW,
    TEMPLATE
}
