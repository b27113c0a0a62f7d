/*
 * Runs MainActivity end to end. A MockWebServer listens on the port of the configured catalog URL
 * and serves stubs/catalog.json, read relative to the working directory. The test then idles the
 * main looper until the activity's TextView has text, and checks that text.
 */
package app.iconpacks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: serves stubs/catalog.json where catalog_json_url points, launches the activity
 * and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheDownloadedPacks() throws Exception {
        HttpUrl url = HttpUrl.get(IconPackCatalog.getCatalogUrl(new IconPackCatalog(RuntimeEnvironment.getApplication(), null)));
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new String(Files.readAllBytes(Paths.get("stubs/catalog.json")), "UTF-8")));
            // The activity uses a plain OkHttpClient with no redirecting interceptor, so the
            // server must listen on the catalog URL's own port.
            server.start(url.port());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // setContentView put the TextView as the content frame's first child, so it is fetched
            // from there.
            TextView view = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            // The display is filled by the coroutine's completion handler, so the main looper is
            // idled every 10 ms until text appears or 10 seconds pass.
            for (long end = System.currentTimeMillis() + 10000; view.length() == 0 && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println(view.getText());
            // No "Error:" suffix is expected, and only the last pack is both the app's own and
            // installed.
            assertEquals("Sample Round\nSample Outline\nIcon Packs (this app) (installed)\n", view.getText().toString());
        }
    }
}
