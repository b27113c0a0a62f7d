/*
 * Immutable value for one app entry: its label, package, activity and component names and an
 * optional icon bitmap, with field-by-field equality.
 */
package app.iconpacks;

import android.graphics.Bitmap;

import java.util.Objects;

public final class MissingApp {
    public final String appName;
    public final String packageName;
    public final String activityName;
    public final String componentName;
    public final Bitmap iconBitmap;

    public MissingApp(String appName, String packageName, String activityName, String componentName, Bitmap iconBitmap) {
        this.appName = appName;
        this.packageName = packageName;
        this.activityName = activityName;
        this.componentName = componentName;
        this.iconBitmap = iconBitmap;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MissingApp)) {
            return false;
        }
        MissingApp other = (MissingApp) o;
        // Compares all five fields with Objects.equals, so two entries match only if their icon
        // bitmaps also compare equal, not just their four names.
        return Objects.equals(appName, other.appName)
            && Objects.equals(packageName, other.packageName)
            && Objects.equals(activityName, other.activityName)
            && Objects.equals(componentName, other.componentName)
            && Objects.equals(iconBitmap, other.iconBitmap);
    }

    @Override
    public final int hashCode() {
        // Requires appName, packageName, activityName and componentName to be non-null; only
        // iconBitmap may be null, and it then hashes as 0. Each step multiplies by 31, so field
        // order affects the result.
        int result = appName.hashCode();
        result = result * 31 + packageName.hashCode();
        result = result * 31 + activityName.hashCode();
        result = result * 31 + componentName.hashCode();
        return result * 31 + (iconBitmap == null ? 0 : iconBitmap.hashCode());
    }

    @Override
    public final String toString() {
        return "MissingApp(appName=" + appName + ", packageName=" + packageName + ", activityName=" + activityName
            + ", componentName=" + componentName + ", iconBitmap=" + iconBitmap + ")";
    }
}
