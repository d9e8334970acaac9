/*
 * Holds one navigation entry: a title, a subtitle, an icon resource id and the Activity class it
 * leads to. All four values are set in the constructor and have getters but no setters, so an item
 * cannot change after it is built.
 */
package com.bellarex.droidjoy.device;

import android.app.Activity;

public class NavigationItem {
    private String title;
    private String subtitle;
    private int iconResId;
    private Class <? extends Activity> targetActivity;

    public NavigationItem(String title, String subtitle, int iconResId, Class <? extends Activity> targetActivity) {
        this.title = title;
        this.subtitle = subtitle;
        this.iconResId = iconResId;
        this.targetActivity = targetActivity;
    }

    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public int getIconResId() { return iconResId; }
    public Class <? extends Activity> getTargetActivity() { return targetActivity; }
}
