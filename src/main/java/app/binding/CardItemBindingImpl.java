/*
 * Builds a card-item binding by locating views through an id-to-slot map and handing them to the
 * base class, then tracks whether a rebind is pending. The public constructor maps the view tree
 * once, and the private one casts the slots and finishes setup. There are no layout variables or
 * observed fields, so executeBindings only clears the pending flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;

import site.obteno.ui.R;

public class CardItemBindingImpl extends CardItemBinding {

    /**
     * Maps each view id to its slot in the array that mapBindings returns; slot 0 holds the root
     * RelativeLayout, so numbering starts at 1.
     */
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.layout, 1);
        viewIdMap.put(R.id.thumbnail, 2);
        viewIdMap.put(R.id.iconHot, 3);
        viewIdMap.put(R.id.btnFavorite, 4);
        viewIdMap.put(R.id.userInfo, 5);
        viewIdMap.put(R.id.selfIntroduction, 6);
    }
    /**
     * Starts with every bit set; invalidateAll in the constructor replaces it with 0x1, and
     * executeBindings resets it to 0.
     */
    private long dirtyFlags = -1L;
    @NonNull
    private final RelativeLayout root;

    public CardItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root plus the six mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, viewIdMap));
    }
    private CardItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Base parameters come in alphabetical order, so the slots are reordered: btnFavorite is
        // slot 4, iconHot 3, layout 1, selfIntroduction 6, thumbnail 2 and userInfo 5. A view of
        // the wrong type in the layout fails here with ClassCastException.
        super(bindingComponent, root, 0
            , (ImageView) bindings[4]
            , (ImageView) bindings[3]
            , (CardView) bindings[1]
            , (TextView) bindings[6]
            , (ImageView) bindings[2]
            , (TextView) bindings[5]
            );
        this.root = (RelativeLayout) bindings[0];
        // The root's tag is cleared before setRootTag stores this binding on the root view.
        this.root.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests the first rebind.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
                this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
