/*
 * Tests IconPackCatalog under Robolectric, with a MockWebServer answering its network calls. Each
 * load call runs to completion under runBlocking before the catalog's packs, loading and error
 * values are read. Installed packages are registered through the shadow package manager. The
 * static helpers parseCatalog, buildCatalog, getCatalogUrl and previewDrawableName are called
 * directly. Every test queues its own responses, and the server is shut down after each test.
 */
package app.iconpacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;

import app.model.IconPack;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconPackCatalogTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    // Sends every request to the MockWebServer, whatever address catalog_json_url names.
    private IconPackCatalog catalogOnServer() {
        // Only host and port are rewritten; scheme and path stay those of the requested URL, which
        // lets the path check in the first test work.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
            .url(chain.request().url().newBuilder().host(server.getHostName()).port(server.getPort()).build()).build())).build();
        return new IconPackCatalog(context, client);
    }

    private static void load(IconPackCatalog catalog) throws Exception {
        // runBlocking holds the test thread until load returns, so the published values are final
        // when the assertions read them.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> catalog.load(continuation));
    }

    /**
     * Takes Object because getValue returns an untyped value; e.g. a pack "Own" that is own and
     * installed becomes "Own own installed".
     */
    private static List<String> describe(Object packs) {
        List<String> out = new ArrayList<>();
        for (IconPack pack : (List<IconPack>) packs) {
            out.add(pack.name + (pack.isOwn ? " own" : "") + (pack.installed ? " installed" : ""));
        }
        return out;
    }

    /**
     * Registering the package before the catalog runs is what makes the catalog report it as
     * installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void loadPublishesTheServedCatalog() throws Exception {
        install("pack.installed");
        server.enqueue(new MockResponse().setBody("{\"packs\":[{\"name\":\"Own\",\"packageName\":\"app.iconpacks\"},"
            + "{\"name\":\"Installed\",\"packageName\":\"pack.installed\"},{\"name\":\"Other\",\"packageName\":\"pack.other\"}]}"));
        IconPackCatalog catalog = catalogOnServer();
        load(catalog);
        // "Own" is flagged both own and installed because app.iconpacks is the test context's
        // package, which the package manager also lists.
        assertEquals(List.of("Own own installed", "Installed installed", "Other"), describe(catalog.packs.getValue()));
        assertEquals(Boolean.FALSE, catalog.loading.getValue());
        assertNull(catalog.error.getValue());
        // Only the path can match, since the interceptor swapped host and port for the server's.
        assertEquals(HttpUrl.get(IconPackCatalog.getCatalogUrl(catalog)).encodedPath(), server.takeRequest().getPath());
    }

    @Test
    public void loadFallsBackToTheBuiltInList() throws Exception {
        // One response is queued per load call: the first load gets the 500, the second gets an
        // object with no packs.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{}"));
        IconPackCatalog catalog = catalogOnServer();
        // The built-in list is captured before any load, so both fallbacks can be compared against
        // it.
        List<String> builtIn = describe(IconPackCatalog.buildCatalog(catalog));
        load(catalog);
        assertEquals(builtIn, describe(catalog.packs.getValue()));
        // The published error text must carry the failing status code 500.
        assertTrue(String.valueOf(catalog.error.getValue()).contains("500"));
        assertEquals(Boolean.FALSE, catalog.loading.getValue());
        // A catalog with no packs also gives the built-in list, and clears the last error.
        load(catalog);
        assertEquals(builtIn, describe(catalog.packs.getValue()));
        assertNull(catalog.error.getValue());
    }

    @Test
    public void parseCatalogReadsAnArrayOrTheFirstKnownKey() {
        // Only parsing is exercised, so no client is given.
        IconPackCatalog catalog = new IconPackCatalog(context, null);
        // Leading whitespace before a top-level array is accepted, and a missing description comes
        // back as "".
        List<IconPack> packs = IconPackCatalog.parseCatalog(catalog, " \n[{\"name\":\"A\",\"thumbnails\":[\"t\"]}]");
        assertEquals(List.of("A"), describe(packs));
        assertEquals(List.of("t"), packs.get(0).thumbnails);
        assertEquals("", packs.get(0).description);
        // Left unclosed so both cases can append to it; together they show "packs" winning over
        // "iconPacks", and "iconPacks" over "catalog".
        String all = "{\"catalog\":[{\"name\":\"C\"}],\"iconPacks\":[{\"name\":\"I\"}]";
        assertEquals(List.of("P"), describe(IconPackCatalog.parseCatalog(catalog, all + ",\"packs\":[{\"name\":\"P\"}]}")));
        assertEquals(List.of("I"), describe(IconPackCatalog.parseCatalog(catalog, all + "}")));
        // An object with no known key yields an empty list.
        assertEquals(List.of(), describe(IconPackCatalog.parseCatalog(catalog, "{\"other\":[{\"name\":\"O\"}]}")));
        // The non-object entry 3 drops itself and every entry after it, so only A survives.
        assertEquals(List.of("A"), describe(IconPackCatalog.parseCatalog(catalog, "[{\"name\":\"A\"},3,{\"name\":\"B\"}]")));
        // Text that is not JSON gives an empty list rather than an exception.
        assertEquals(List.of(), describe(IconPackCatalog.parseCatalog(catalog, "not json")));
    }

    @Test
    public void buildCatalogMarksInstalledAndOwnPacks() {
        // Indexes 1 and 2 are used below, so the built-in list must hold at least three packs.
        List<IconPack> templates = IconPackCatalog.buildCatalog(new IconPackCatalog(context, null));
        String installed = templates.get(1).packageName;
        String own = templates.get(2).packageName;
        install(installed);
        // Overriding only getPackageName makes the catalog treat template 2 as the app's own pack.
        Context asOwnPack = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return own;
            }
        };
        List<IconPack> packs = IconPackCatalog.buildCatalog(new IconPackCatalog(asOwnPack, null));
        assertEquals(templates.size(), packs.size());
        for (IconPack pack : packs) {
            // Both flags are checked for every pack, so no pack other than the chosen two may be
            // marked.
            assertEquals(pack.packageName.equals(installed), pack.installed);
            assertEquals(pack.packageName.equals(own), pack.isOwn);
        }
    }

    @Test
    public void catalogUrlAndPreviewNames() {
        // Read from the default context's resources; the activity test reuses this address for its
        // server port.
        assertEquals("http://localhost:8089/catalog.json", IconPackCatalog.getCatalogUrl(new IconPackCatalog(context, null)));
        // The name is lowercased and prefixed, so "MixedCase" gives "preview_home_mixedcase".
        assertEquals("preview_home_mixedcase", IconPackCatalog.previewDrawableName("MixedCase"));
    }
}
