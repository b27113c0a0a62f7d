/*
 * Supplies the list of icon packs shown to the user through three state flows: packs, loading and
 * error. load takes the mutex and marks loading. On the IO dispatcher it reads a catalog url from
 * string resources, then downloads and parses the JSON with parseCatalog. It falls back to
 * buildCatalog's fixed list when there is no url, nothing parses or the request fails. Both list
 * builders mark each pack with whether it is this app's own package and whether the package
 * manager finds it installed. Within this class the flows are written only inside load, while the
 * lock is held.
 */
package app.iconpacks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import app.model.IconPack;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needs a Context for package and resource lookups and an OkHttpClient for the download; nothing
 * is loaded until load is called.
 */
public final class IconPackCatalog {

    public final Context context;
    public final OkHttpClient httpClient;
    // Held for the whole of load, so two loads never overlap.
    public final Mutex mutex = MutexKt.Mutex(false);
    /**
     * Starts as Kotlin's shared empty list, so collectors see no packs until the first load
     * finishes.
     */
    public final MutableStateFlow packsState = StateFlowKt.MutableStateFlow(kotlin.collections.EmptyList.INSTANCE);
    /**
     * This is the same object as packsState, not a read-only view, so writes through either name
     * are seen through both; loading and error below pair up the same way.
     */
    public final MutableStateFlow packs = packsState;
    /**
     * True from just after the lock is taken until load's finally block, including the fallback
     * path.
     */
    public final MutableStateFlow loadingState = StateFlowKt.MutableStateFlow(Boolean.FALSE);
    public final MutableStateFlow loading = loadingState;
    /**
     * Holds the message of the last failed load, or null; load resets it to null at the start of
     * every run.
     */
    public final MutableStateFlow errorState = StateFlowKt.MutableStateFlow(null);
    public final MutableStateFlow error = errorState;

    public IconPackCatalog(Context context, OkHttpClient httpClient) {
        this.context = context;
        this.httpClient = httpClient;
    }

    // Built-in pack list, marked with the app's own pack and the packs that are installed.
    public static final ArrayList buildCatalog(IconPackCatalog catalog) {
        // Compared with each entry's package name so the running app can mark its own pack.
        String ownPackage = catalog.context.getPackageName();
        // Every template entry carries false for the own and installed flags; the loop below
        // rebuilds each one with real values. Preview names come from previewDrawableName, e.g.
        // "aresGlass" becomes "preview_home_aresglass".
        Iterable list = kotlin.collections.ArraysKt.asList(new IconPack[]{
            new IconPack("Colorelle", "Hand-drawn colored-pencil icons with playful strokes and warm color", "3090", null, null,
                "https://play.google.com/store/apps/details?id=com.one4studio.iconpack.colorelle",
                "com.one4studio.iconpack.colorelle", false, false, "catalog_icon_colorelle", previewDrawableName("colorelle"), 1432),
            new IconPack("Mallow", "Soft inflated glyphs in each app's original colors — Free", "3087", null, null,
                "https://play.google.com/store/apps/details?id=com.one4studio.iconpack.mallow",
                "com.one4studio.iconpack.mallow", false, false, "catalog_icon_mallow", previewDrawableName("mallow"), 1432),
            new IconPack("Aureus", "Sculpted gold icons with polished relief and warm metallic detail", "3087", null, null,
                "https://play.google.com/store/apps/details?id=com.one4studio.iconpack.aureus",
                "com.one4studio.iconpack.aureus", false, false, "catalog_icon_aureus", previewDrawableName("aureus"), 1432),
            new IconPack("Ares Glass", "Clear glass icons with translucent depth and subtle reflections", "6283", null, null,
                "https://play.google.com/store/apps/details?id=one4studio.iconpack.aresglass",
                "one4studio.iconpack.aresglass", false, false, "catalog_icon_ares_glass", previewDrawableName("aresGlass"), 1432),
            new IconPack("Relica", "Tactile vintage icons crafted from brass, leather, wood and enamel", "3087", null, null,
                "https://play.google.com/store/apps/details?id=com.one4studio.iconpack.relica",
                "com.one4studio.iconpack.relica", false, false, "catalog_icon_relica", previewDrawableName("relica"), 1432),
            new IconPack("Velura", "Plush tactile icons with soft fur texture and padded depth", "3087", null, null,
                "https://play.google.com/store/apps/details?id=com.one4studio.iconpack.velura",
                "com.one4studio.iconpack.velura", false, false, "catalog_icon_velura", previewDrawableName("velura"), 1432),
            new IconPack("Mercury", "Liquid-metal and glass glyphs in each app's original colors", "3088", null, null,
                "https://play.google.com/store/apps/details?id=com.one4studio.iconpack.mercury",
                "com.one4studio.iconpack.mercury", false, false, "catalog_icon_mercury", previewDrawableName("mercury"), 1432),
            new IconPack("Vera", "Colorful rounded icons with vibrant fills",
                "7656", null, null, null, "cs14.pixelperfect.iconpack.vera", false, false, "vera", previewDrawableName("vera"), 1464),
            new IconPack("Vera Outline", "Clean outlined icons with a modern edge",
                "7656", null, null, null, "cs14.pixelperfect.iconpack.veraoutline", false, false, "veraoutline", previewDrawableName("veraoutline"), 1464),
            new IconPack("Vera Material You", "Dynamic Material You themed icons",
                "7542", null, null, null, "one4studio.iconpack.veramaterialyou", false, false, "vera_material_you", previewDrawableName("veramaterialyou"), 1464),
            new IconPack("Vera Outline Black", "Sharp outlined icons on dark fills",
                "7542", null, null, null, "cs14.pixelperfect.iconpack.veraoutlineblack", false, false, "veraoutlineblack", previewDrawableName("veraoutlineblack"), 1464),
            new IconPack("Vera Outline White", "Crisp outlined icons on white fills",
                "7542", null, null, null, "cs14.pixelperfect.iconpack.veraoutlinewhite", false, false, "veraoutlinewhite", previewDrawableName("veraoutlinewhite"), 1464),
            new IconPack("Hera", "Sleek circular icons with bold colors",
                "6475", null, null, null, "studio14.application.hera", false, false, "hera", previewDrawableName("hera"), 1464),
            new IconPack("Hera Dark", "Dark variant of the Hera icon pack",
                "6475", null, null, null, "cs14.pixelperfect.iconpack.heradark", false, false, "hera_dark", previewDrawableName("heradark"), 1464),
            new IconPack("Nova", "Vibrant icons with a fresh look",
                "6475", null, null, null, "cs14.pixelperfect.iconpack.nova", false, false, "nova", previewDrawableName("nova"), 1464),
            new IconPack("Nova Dark", "Dark variant of the Nova icon pack",
                "6475", null, null, null, "cs14.pixelperfect.iconpack.novadark", false, false, "nova_dark", previewDrawableName("novadark"), 1464),
            new IconPack("Ares", "Bold adaptive icons with strong lines",
                "5716", null, null, null, "one4studio.iconpack.ares", false, false, "ares", previewDrawableName("ares"), 1464),
            new IconPack("Ares Black", "Ares icons with a dark theme",
                "5716", null, null, null, "one4studio.iconpack.aresblack", false, false, "ares_black", previewDrawableName("aresblack"), 1464),
            new IconPack("Ares Dark", "Ares icons with muted dark tones",
                "5716", null, null, null, "one4studio.iconpack.aresdark", false, false, "ares_dark", previewDrawableName("aresdark"), 1464),
            new IconPack("Ares Light", "Ares icons with a clean light theme",
                "5716", null, null, null, "one4studio.iconpack.areslight", false, false, "ares_light", previewDrawableName("areslight"), 1464),
            new IconPack("Ares Arctic", "Icy cool take on the Ares style",
                "5580", null, null, null, "one4studio.iconpack.aresarctic", false, false, "ares_arctic", previewDrawableName("aresarctic"), 1464),
            new IconPack("Lena", "Elegant icons with smooth gradients",
                "5716", null, null, null, "one4studio.iconpack.lena", false, false, "lena", previewDrawableName("lena"), 1464),
            new IconPack("Lena Adaptive", "Adaptive shaped Lena icons",
                "5580", null, null, null, "one4studio.iconpack.lenaadaptive", false, false, "lena_adaptive", previewDrawableName("lenaadaptive"), 1464),
            new IconPack("Lena Black", "Dark themed Lena icons",
                "5580", null, null, null, "one4studio.iconpack.lenablack", false, false, "lena_black", previewDrawableName("lenablack"), 1464),
            new IconPack("Lena Dark", "Lena icons with subtle dark tones",
                "5580", null, null, null, "one4studio.iconpack.lenadark", false, false, "lena_dark", previewDrawableName("lenadark"), 1464),
            new IconPack("Lena White", "Light themed Lena icons",
                "5580", null, null, null, "one4studio.iconpack.lenawhite", false, false, "lena_white", previewDrawableName("lenawhite"), 1464),
            new IconPack("Caelus", "Sky-inspired icons with soft colors",
                "4135", null, null, null, "studio14.application.caelus", false, false, "caelus", previewDrawableName("caelus"), 1464),
            new IconPack("Caelus Duotone", "Two-tone Caelus icon style",
                "4135", null, null, null, "one4studio.iconpack.caelusduotone", false, false, "caelus_duotone", previewDrawableName("caelusduotone"), 1464),
            new IconPack("Caelus Adaptive", "Adaptive shaped Caelus icons",
                "4015", null, null, null, "one4studio.iconpack.caelusadaptive", false, false, "caelus_adaptive", previewDrawableName("caelusadaptive"), 1464),
            new IconPack("Caelus Black", "Dark themed Caelus icons",
                "4015", null, null, null, "studio14.application.caelusblack", false, false, "caelusblack", previewDrawableName("caelusblack"), 1464),
            new IconPack("Caelus White", "Light themed Caelus icons",
                "4015", null, null, null, "studio14.application.caeluswhite", false, false, "caeluswhite", previewDrawableName("caeluswhite"), 1464),
            new IconPack("Aline", "Linear icons with pixel-perfect detail",
                "3290", null, null, null, "one4studio.pixelperfect.iconpack.aline", false, false, "aline", previewDrawableName("aline"), 1464),
            new IconPack("Aline T", "Aline icons with transparent backgrounds",
                "3290", null, null, null, "one4studio.pixelperfect.iconpack.alinet", false, false, "alinet", previewDrawableName("alinet"), 1464),
            new IconPack("Aline Black", "Dark themed Aline icons",
                "3163", null, null, null, "one4studio.pixelperfect.iconpack.alineblack", false, false, "aline_black", previewDrawableName("alineblack"), 1464),
            new IconPack("Aline Blue", "Blue accented Aline icons",
                "3163", null, null, null, "one4studio.pixelperfect.iconpack.alineblue", false, false, "aline_blue", previewDrawableName("alineblue"), 1464),
            new IconPack("Aline Green", "Green accented Aline icons",
                "3163", null, null, null, "one4studio.pixelperfect.iconpack.alinegreen", false, false, "aline_green", previewDrawableName("alinegreen"), 1464),
            new IconPack("Aline Orange", "Orange accented Aline icons",
                "3163", null, null, null, "one4studio.pixelperfect.iconpack.alineorange", false, false, "aline_orange", previewDrawableName("alineorange"), 1464),
            new IconPack("Aline Pink", "Pink accented Aline icons",
                "3163", null, null, null, "one4studio.pixelperfect.iconpack.alinepink", false, false, "aline_pink", previewDrawableName("alinepink"), 1464),
            new IconPack("Aline Purple", "Purple accented Aline icons",
                "3163", null, null, null, "one4studio.pixelperfect.iconpack.alinepurple", false, false, "aline_purple", previewDrawableName("alinepurple"), 1464),
            new IconPack("Aline Red", "Red accented Aline icons",
                "3163", null, null, null, "one4studio.pixelperfect.iconpack.alinered", false, false, "aline_red", previewDrawableName("alinered"), 1464),
            new IconPack("Aline White", "White themed Aline icons",
                "3163", null, null, null, "one4studio.pixelperfect.iconpack.alinewhite", false, false, "aline_white", previewDrawableName("alinewhite"), 1464),
            new IconPack("Aline Yellow", "Yellow accented Aline icons",
                "3163", null, null, null, "one4studio.pixelperfect.iconpack.alineyellow", false, false, "aline_yellow", previewDrawableName("alineyellow"), 1464),
            new IconPack("Aura", "Glowing icons with aurora-inspired colors — Free",
                "3245", null, null, null, "studio14.application.auraicons", false, false, "aura", previewDrawableName("aura"), 1464),
            new IconPack("Circons", "Circular flat icons with bold fills — Free",
                "3245", null, null, null, "studio14.application.circons", false, false, "circons", previewDrawableName("circons"), 1464),
            new IconPack("Juno", "Minimal icons with a geometric style — Free",
                "3245", null, null, null, "studio14.application.juno", false, false, "juno", previewDrawableName("juno"), 1464)
        });
        // collectionSizeOrDefault returns the list's size because asList yields a Collection, so
        // out never has to grow; 10 is used only for plain Iterables.
        ArrayList out = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list, 10));
        for (IconPack item : (Iterable<IconPack>) list) {
            String pkg = item.packageName;
            // This is an exact, case-sensitive match against the running app's package name.
            boolean isOwn = kotlin.jvm.internal.Intrinsics.areEqual(pkg, ownPackage);
            boolean installed = false;
            // Blank package names skip the lookup and stay marked not installed.
            if (!kotlin.text.StringsKt.isBlank(pkg)) {
                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent, so
                    // reaching the next line means it is installed; the returned info is not used.
                    // Any other exception propagates out of buildCatalog.
                    catalog.context.getPackageManager().getPackageInfo(pkg, 0);
                    installed = true;
                } catch (PackageManager.NameNotFoundException unused) {
                    // not installed
                }
            }
            // Copies every field unchanged except the own and installed flags, keeping the
            // template order.
            out.add(new IconPack(item.name, item.description, item.iconCount, item.previewUrl, item.thumbnails, item.playStoreUrl,
                pkg, isOwn, installed, item.iconDrawable, item.previewDrawables, item.previewImage));
        }
        return out;
    }

    /**
     * Lower-cases with Locale.ROOT so the name does not depend on the device language; e.g.
     * "veraoutline" gives "preview_home_veraoutline".
     */
    public static String previewDrawableName(String id) {
        return "preview_home_" + id.toLowerCase(Locale.ROOT);
    }

    /**
     * Looks the url up by resource name at run time, so a build that defines no catalog_json_url
     * string still compiles and loads.
     */
    public static final String getCatalogUrl(IconPackCatalog catalog) {
        Context context = catalog.context;
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no such resource exists in this package.
        int identifier = resources.getIdentifier("catalog_json_url", "string", context.getPackageName());
        if (identifier == 0) {
            // An empty url makes load skip the network and use buildCatalog.
            return "";
        }
        return resources.getString(identifier);
    }

    // Accepts a JSON array, or an object holding the array under "packs", "iconPacks" or "catalog".
    public static final ArrayList parseCatalog(IconPackCatalog catalog, String body) {
        // Entries are appended as they parse, and the catch below returns this same list, so a
        // failure partway through yields the packs parsed before it.
        ArrayList list = new ArrayList();
        Context context = catalog.context;
        String ownPackage = context.getPackageName();
        try {
            // Example: for the body "  [1] \n" (length 7), start moves to 2 and end moves from 6
            // to 4, so the text checked is "[1]". An empty or all-blank body leaves start past end
            // and the checked text empty.
            int end = body.length() - 1;
            int start = 0;
            boolean startFound = false;
            // Narrows the range start..end from both ends while the character test holds, so the
            // array check below sees the first remaining character.
            while (start <= end) {
                boolean whitespace = kotlin.text.CharsKt.isWhitespace(body.charAt(!startFound ? start : end));
                if (startFound) {
                    if (!whitespace) {
                        break;
                    }
                    end--;
                } else if (whitespace) {
                    start++;
                } else {
                    startFound = true;
                }
            }
            JSONArray packArray;
            // Only the trimmed copy is tested; the untrimmed body is what gets parsed. Empty
            // checked text fails this test, and new JSONObject then throws, which the outer catch
            // turns into an empty list.
            if (kotlin.text.StringsKt.startsWith(body.substring(start, end + 1), "[", false)) {
                packArray = new JSONArray(body);
            } else {
                JSONObject root = new JSONObject(body);
                // Keys are tried in this order, so an object holding both "packs" and "catalog"
                // uses "packs". A key holding something other than an array makes getJSONArray
                // throw, which ends in an empty list.
                if (root.has("packs")) {
                    packArray = root.getJSONArray("packs");
                } else if (root.has("iconPacks")) {
                    packArray = root.getJSONArray("iconPacks");
                } else if (root.has("catalog")) {
                    packArray = root.getJSONArray("catalog");
                } else {
                    // An object with none of the three keys is not an error: it yields an empty
                    // list, which load then replaces with the built-in list.
                    return list;
                }
            }
            int packCount = packArray.length();
            for (int i = 0; i < packCount; i++) {
                // Every element must be an object; e.g. in [{...}, {...}, 5] the third
                // getJSONObject throws and the two earlier packs are returned.
                JSONObject entry = packArray.getJSONObject(i);
                // optString returns the given default for a missing key, so absent fields become
                // empty strings rather than errors.
                String packageName = entry.optString("packageName", "");
                List thumbnails = new ArrayList();
                // A missing or non-array thumbnails field gives an empty list; each element is
                // read with getString.
                JSONArray thumbnailArray = entry.optJSONArray("thumbnails");
                if (thumbnailArray != null) {
                    int thumbnailCount = thumbnailArray.length();
                    for (int j = 0; j < thumbnailCount; j++) {
                        thumbnails.add(thumbnailArray.getString(j));
                    }
                }
                String name = entry.optString("name", "");
                String description = entry.optString("description", "");
                String iconCount = entry.optString("iconCount", "");
                String previewUrl = entry.optString("previewUrl", "");
                String playStoreUrl = entry.optString("playStoreUrl", "");
                boolean isOwn = packageName.equals(ownPackage);
                boolean installed;
                // Same installed test as buildCatalog: blank names are not looked up, and
                // NameNotFoundException means not installed.
                if (kotlin.text.StringsKt.isBlank(packageName)) {
                    installed = false;
                } else {
                    try {
                        context.getPackageManager().getPackageInfo(packageName, 0);
                        installed = true;
                    } catch (PackageManager.NameNotFoundException unused) {
                        installed = false;
                    }
                }
                // Downloaded packs get null for both drawable fields, where built-in packs get
                // resource names.
                list.add(new IconPack(name, description, iconCount, previewUrl, thumbnails, playStoreUrl,
                    packageName, isOwn, installed,
                    null, null, 3584));
            }
            return list;
        } catch (Exception unused) {
            return list;
        }
    }

    /**
     * Suspend function, written the way the Kotlin compiler writes one: CatalogContinuation keeps
     * the label and what is needed across each suspension, and re-enters here when it resumes.
     * Downloads the catalog from getCatalogUrl into packs, or the built-in list when there is no
     * url, the download is empty or it fails; a failure also sets error.
     */
    public final Object load(Continuation completion) {
        CatalogContinuation continuation;
        // A CatalogContinuation with the top label bit set was flagged by invokeSuspend, so this
        // call is a resumption. Anything else is a fresh call and gets a new continuation whose
        // completion is the caller's.
        if (completion instanceof CatalogContinuation && (((CatalogContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            continuation = (CatalogContinuation) completion;
            // Clears the flag so the switch sees the plain step number.
            continuation.label -= Integer.MIN_VALUE;
        } else {
            continuation = new CatalogContinuation(this, completion);
        }
        // On a fresh call result, catalog and mutex are still unset; they are read only in the
        // later steps, after being stored.
        Object result = continuation.result;
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        IconPackCatalog catalog = continuation.catalog;
        Mutex mutex = continuation.mutex;
        switch (continuation.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                catalog = this;
                mutex = this.mutex;
                // Stored before suspending because local variables do not survive returning the
                // suspended marker.
                continuation.catalog = catalog;
                continuation.mutex = mutex;
                // Set before calling lock so that, if lock suspends, the resumption enters step 1.
                continuation.label = 1;
                // A null owner means any caller may unlock; a second load waits here until the
                // first releases the lock.
                result = mutex.lock(null, continuation);
                // Returning the marker hands control back to the caller; the coroutine runtime
                // resumes invokeSuspend once the lock is acquired.
                if (result == suspended) {
                    return suspended;
                }
                // falls through with the lock held
            case 1:
                ResultKt.throwOnFailure(result);
                // Both flags are set only after the lock is held, so a second load cannot change
                // them before the first load's finally block has run.
                catalog.loading.setValue(Boolean.TRUE);
                catalog.error.setValue(null);
                // Set before withContext for the same reason: if it suspends, the resumption
                // enters step 2 with the download's outcome.
                continuation.label = 2;
                try {
                    // The block runs on the IO dispatcher so network and package lookups stay off
                    // the calling thread. It returns a list in every success case and reports
                    // failures as exceptions.
                    result = BuildersKt.withContext(Dispatchers.getIO(), (scope, c) -> {
                        String url = getCatalogUrl(this);
                        if (kotlin.text.StringsKt.isBlank(url)) {
                            return buildCatalog(this);
                        }
                        // try-with-resources closes the response on every path, including the
                        // throws below.
                        try (Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
                            if (!response.isSuccessful()) {
                                // Any non-2xx status counts as a failure, e.g. a 404 gives "HTTP
                                // 404 from " followed by the url.
                                throw new IOException("HTTP " + response.code() + " from " + url);
                            }
                            ArrayList downloaded = parseCatalog(this, response.body().string());
                            // An empty parse, from bad JSON, no known key or an empty array, falls
                            // back to the built-in list without setting error.
                            return downloaded.isEmpty() ? buildCatalog(this) : downloaded;
                        } catch (IOException e) {
                            // Wrapped because the lambda cannot throw checked exceptions; the
                            // message that error later receives comes from this wrapper.
                            throw new UncheckedIOException(e);
                        }
                    }, continuation);
                } catch (Throwable t) {
                    // An exception thrown before withContext returns becomes a failure value, so
                    // step 2 handles it the same way as a failure delivered on resumption.
                    result = ResultKt.createFailure(t);
                }
                if (result == suspended) {
                    return suspended;
                }
                // falls through with the download's result
            case 2:
                try {
                    // Rethrows a captured failure so the catch below handles it; on success,
                    // result is the pack list.
                    ResultKt.throwOnFailure(result);
                    catalog.packs.setValue(result);
                } catch (Exception e) {
                    // Stores the exception's message, which may be null, then still publishes the
                    // built-in list so a failed download shows the fixed packs.
                    catalog.error.setValue(e.getMessage());
                    catalog.packs.setValue(buildCatalog(catalog));
                } finally {
                    // Runs on every exit from the try, so loading returns to false and the lock is
                    // released even if buildCatalog itself throws.
                    catalog.loading.setValue(Boolean.FALSE);
                    mutex.unlock(null);
                }
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
