package app.iconpacks;

public final class CatalogContinuation extends j6.c_2 {
    public CatalogLoader catalog;
    public L6.a_2 savedContext;
    public Object result;
    public int label;
    public final CatalogLoader owner;

    public CatalogContinuation(CatalogLoader catalog, j6.c_2 completion) {
        super(completion);

        this.owner = catalog;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets label's sign bit and re-enters load with this same object, carrying the resumed
        // value.
        label |= Integer.MIN_VALUE;
        return owner.load(this);
    }
}
