/*
 * Shows the icon-pack catalog as text in a single TextView. onCreate builds an IconPackCatalog
 * over a fresh OkHttpClient and starts its suspend load in a coroutine on the main dispatcher.
 * When that coroutine completes, a handler reads the catalog's published packs and error values
 * into the view.
 */
package app.iconpacks;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.model.IconPack;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import okhttp3.OkHttpClient;

/**
 * The launcher: loads the catalog on the main dispatcher and then lists its packs.
 */
public final class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        setContentView(view);
        IconPackCatalog catalog = new IconPackCatalog(this, new OkHttpClient());
        // The completion handler runs however the coroutine ends and ignores cause, so only what
        // the catalog published is shown.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE,
            CoroutineStart.DEFAULT, (scope, continuation) -> catalog.load(continuation))
            .invokeOnCompletion(cause -> {
                StringBuilder text = new StringBuilder();
                // Each pack becomes one line, e.g. an own, installed pack "X" gives "X (this app)
                // (installed)\n".
                for (IconPack pack : (List<IconPack>) catalog.packs.getValue()) {
                    text.append(pack.name);
                    if (pack.isOwn) {
                        text.append(" (this app)");
                    }
                    if (pack.installed) {
                        text.append(" (installed)");
                    }
                    text.append('\n');
                }
                // The error is appended after the pack lines, with no trailing newline.
                if (catalog.error.getValue() != null) {
                    text.append("Error: ").append(catalog.error.getValue());
                }
                view.setText(text);
                return Unit.INSTANCE;
            });
    }
}
