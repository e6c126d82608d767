/*
 * Binds a settings card with a header, background image, card view and list, so that tapping the
 * first icon asks the attached BbsSettingFragment to save its settings. The public constructor
 * maps the views, clears their tags and creates one click dispatcher. Its invalidateAll call then
 * sets dirty bit 4 and requests a rebind, and executeBindings consumes that bit to install the
 * listener. onClick reads page only at tap time, so a later setPage needs no new listener.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import callback.ClickDispatcher;
import site.obteno.ui.BbsSettingFragment;
import site.obteno.ui.MainActivity;
import site.obteno.ui.R;

public class CardHeaderBinding extends CardRecyclerBaseBinding implements ClickDispatcher.ClickCallback {

    /**
     * Sends layout ids to slots 2 to 5 of the mapBindings array; slots 0 and 1, absent here, are
     * the tagged root row and first icon.
     */
    private static final SparseIntArray idIndexMap;

    static {

        idIndexMap = new SparseIntArray();
        idIndexMap.put( R.id.header, 2 );
        idIndexMap.put( R.id.headerBackground, 3 );
        idIndexMap.put( R.id.cardView, 4 );
        idIndexMap.put( R.id.recyclerView, 5 );
    }

    private final RelativeLayout rowLayout2;
    private final View.OnClickListener clickOneListener;
    /**
     * The constructor's invalidateAll overwrites the -1 with 4 before any binding pass runs.
     */
    private long dirtyFlags = -1;

    public CardHeaderBinding( DataBindingComponent bindingComponent, View root ) {
        this( bindingComponent, root, ViewDataBinding.mapBindings( bindingComponent, root, 6, null, idIndexMap ) );
    }

    private CardHeaderBinding( DataBindingComponent bindingComponent, View root, Object[] bindings ) {

        super( bindingComponent, root, 0, (ImageView) bindings[1], (CardView) bindings[4], (RelativeLayout) bindings[2],
               (ImageView) bindings[3], (RecyclerView) bindings[5] );

        this.iconFirst.setTag( null );

        this.rowLayout2 = (RelativeLayout) bindings[0];
        this.rowLayout2.setTag( null );

        setRootTag( root );

        this.clickOneListener = new ClickDispatcher( this, 1 );

        invalidateAll();
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags;

        // The flags are copied and cleared under the lock, so bits set by setPage or invalidateAll
        // during a pass survive for the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // Only bit 4 does any work. A pass after setPage alone sees flags 1, and 1 & 4 = 0, so it
        // leaves the listener untouched.
        long switched = dirtyFlags & 4;

        if ( switched != 0 ) {
            this.iconFirst.setOnClickListener( this.clickOneListener );
        }
    }

    @Override
    public boolean hasPendingBindings() {

        synchronized (this) {
            if ( this.dirtyFlags != 0 )
                return true;
        }
        return false;
    }

    public void invalidateAll() {

        synchronized (this) {
            this.dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public void setActivity( MainActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void setPage( BbsSettingFragment page ) {

        this.page = page;

        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged( 2 );
        super.requestRebind();
    }

    @Override
    public final void onClick( int id, View view ) {

        BbsSettingFragment fragment = this.page;

        // A tap before setPage, or after setPage(null), does nothing.
        if ( ( fragment != null ? 1 : 0 ) != 0 ) {
            fragment.saveSettings();
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, so activity and page can only be set through the typed
        // setters.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
