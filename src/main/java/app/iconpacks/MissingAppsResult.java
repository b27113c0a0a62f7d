/*
 * Immutable pair of a list of missing entries and the installed-app count it was measured against.
 */
package app.iconpacks;

import java.util.List;
import java.util.Objects;

public final class MissingAppsResult {
    public final List missing;
    public final int totalInstalled;

    /**
     * Takes the count first, although the fields and toString list missing first.
     */
    public MissingAppsResult(int totalInstalled, List missing) {
        this.missing = missing;
        this.totalInstalled = totalInstalled;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MissingAppsResult)) {
            return false;
        }
        MissingAppsResult other = (MissingAppsResult) o;
        return Objects.equals(missing, other.missing) && totalInstalled == other.totalInstalled;
    }

    @Override
    public final int hashCode() {
        // Requires missing to be non-null; the list's own hashCode makes lists with equal contents
        // hash alike.
        return missing.hashCode() * 31 + Integer.hashCode(totalInstalled);
    }

    @Override
    public final String toString() {
        return "MissingAppsResult(missing=" + missing + ", totalInstalled=" + totalInstalled + ")";
    }
}
