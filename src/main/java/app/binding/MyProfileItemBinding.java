/*
 * Binds a profile row whose views are looked up only once. mapBindings walks the inflated tree and
 * fills four slots by id and by layout tag, and the private constructor casts those slots into the
 * base fields. There are no variables and no observed fields, so the only state is a dirty flag.
 * invalidateAll sets that flag and executeBindings clears it, which makes hasPendingBindings turn
 * false after one pass.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import site.obteno.ui.R;

/**
 * Holds the title, divider and content views. It has no variables, so a rebind only clears the
 * flags.
 */
public class MyProfileItemBinding extends MyProfileItemBaseBinding {

    /**
     * Maps a view id to its slot in the bindings array. The slots must match the casts in the
     * private constructor, or that cast throws ClassCastException.
     */
    private static final SparseIntArray idIndexMap;

    static {

        idIndexMap = new SparseIntArray();
        idIndexMap.put( R.id.title, 1 );
        idIndexMap.put( R.id.content, 2 );
        idIndexMap.put( R.id.divider, 3 );
    }

    private long dirtyFlags = -1;

    public MyProfileItemBinding( DataBindingComponent bindingComponent, View root ) {

        // Index 0 is the root content layout and 1 to 3 are found by id, which gives 4 entries.
        this( bindingComponent, root, ViewDataBinding.mapBindings( bindingComponent, root, 4, null, idIndexMap ) );
    }

    private MyProfileItemBinding( DataBindingComponent bindingComponent, View root, Object[] bindings ) {

        // Arguments follow the base parameter order, not the index order.
        super( bindingComponent, root, 0, (TextView) bindings[2], (View) bindings[3], (LinearLayout) bindings[0], (TextView) bindings[1] );

        // mapBindings read the root's layout tag to fill slot 0. The tag is cleared now that the
        // view is held in contentLayout.
        this.contentLayout.setTag( null );

        setRootTag( root );

        // Sets only bit 1, which i() clears without touching any view.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {

        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {

        synchronized (this) {
            // Any non-zero value counts as pending work, including the initial -1 before
            // invalidateAll runs.
            if ( this.dirtyFlags != 0 )
                return true;
        }

        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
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
