/*
 * Adapts View.OnClickListener to a two-argument callback. One binding can then serve several
 * clickable views and tell them apart by the source id fixed at construction.
 */
package callback;

import android.view.View;

/**
 * The click listener that a binding hands to its views: it reports each click to the binding
 * together with the source id that the binding gave this view.
 */
public final class ClickDispatcher implements View.OnClickListener {

    public interface ClickCallback {
        void onClick(int sourceId, View view);
    }

    private final ClickCallback callback;
    /**
     * Fixed for each listener; the bindings in this package pass 1.
     */
    private final int sourceId;

    public ClickDispatcher(ClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback.onClick(sourceId, view);
    }
}
