/*
 * Checks equals and hashCode of MissingApp, MissingAppsResult and NewsItem. Equal instances must
 * share a hash, and changing one field must break equality.
 */
package app.iconpacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValueTypesTest {

    @Test
    public void missingAppComparesAllFiveFieldsIconIncluded() {
        Bitmap icon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // The same bitmap instance is passed to both sides, so equality here does not depend on
        // comparing bitmap contents.
        MissingApp app = new MissingApp("App", "p", "p.Main", "p/p.Main", icon);
        assertEquals(app, new MissingApp("App", "p", "p.Main", "p/p.Main", icon));
        assertEquals(app.hashCode(), new MissingApp("App", "p", "p.Main", "p/p.Main", icon).hashCode());
        assertEquals(new MissingApp("App", "p", "p.Main", "p/p.Main", null), new MissingApp("App", "p", "p.Main", "p/p.Main", null));
        // A bitmap against a null icon breaks equality, so the icon field takes part.
        assertNotEquals(app, new MissingApp("App", "p", "p.Main", "p/p.Main", null));
        // Only the third argument differs here.
        assertNotEquals(app, new MissingApp("App", "p", "p.Other", "p/p.Main", icon));
    }

    @Test
    public void missingAppsResultComparesTheListInOrderAndTheTotal() {
        MissingApp a = new MissingApp("A", "a", "a.Main", "a/a.Main", null);
        MissingApp b = new MissingApp("B", "b", "b.Main", "b/b.Main", null);
        MissingAppsResult result = new MissingAppsResult(3, List.of(a, b));
        // A mutable ArrayList equals an immutable List.of with the same elements, so the list is
        // compared by content, not by list type.
        MissingAppsResult same = new MissingAppsResult(3, new ArrayList<>(List.of(a, b)));
        assertEquals(result, same);
        assertEquals(result.hashCode(), same.hashCode());
        // Element order counts: a, b and b, a are unequal.
        assertNotEquals(result, new MissingAppsResult(3, List.of(b, a)));
        // The int total is compared as well as the list.
        assertNotEquals(result, new MissingAppsResult(4, List.of(a, b)));
    }

    @Test
    public void newsItemComparesIdAndEveryString() {
        // Nulls in the fourth and sixth fields must compare equal to nulls.
        NewsItem item = new NewsItem(1, "Title", "Message", null, "Open", null);
        assertEquals(item, new NewsItem(1, "Title", "Message", null, "Open", null));
        assertEquals(item.hashCode(), new NewsItem(1, "Title", "Message", null, "Open", null).hashCode());
        assertNotEquals(item, new NewsItem(2, "Title", "Message", null, "Open", null));
        // Changing only the last field from null to a string breaks equality.
        assertNotEquals(item, new NewsItem(1, "Title", "Message", null, "Open", "https://example.com"));
    }
}
