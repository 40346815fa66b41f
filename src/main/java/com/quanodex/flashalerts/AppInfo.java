/*
 * Plain holder for one launchable app's icon, label, package name and whether flash alerts are on
 * for it; MainActivity fills one per list row and reads it back when binding the row's views.
 */
package com.quanodex.flashalerts;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

class AppInfo implements Serializable
{
    public Drawable icon = null;
    public String label;
    public String packageName;
    /**
     * Set to true in loadApps when the stored preference for this package equals "Lock"; it has no
     * getter.
     */
    public boolean locked ;

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
