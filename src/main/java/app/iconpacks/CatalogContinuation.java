/*
 * Saved state for IconPackCatalog.load across suspensions: the catalog, the mutex, the resume
 * value and the step label.
 */
package app.iconpacks;

public final class CatalogContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public IconPackCatalog catalog;
    public kotlinx.coroutines.sync.Mutex mutex;
    public Object result;
    public int label;
    public final IconPackCatalog owner;

    public CatalogContinuation(IconPackCatalog catalog, kotlin.coroutines.Continuation completion) {
        super(completion);

        this.owner = catalog;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the label's top bit so load treats this call as a resumption and reuses this
        // object.
        label |= Integer.MIN_VALUE;
        return owner.load(this);
    }
}
