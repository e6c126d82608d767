/*
 * Binds the search-list page so that its header icon and three other icons call SearchListFragment
 * actions: opening settings or sorting by distance, login or date. The constructor maps seven
 * slots, clears tags on the tagged views and builds four click dispatchers. invalidateAll then
 * sets bit 4, and executeBindings attaches all four listeners in that pass. setPage only stores
 * the fragment and marks bit 1, because onClick fetches page when a tap arrives.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import callback.ClickDispatcher;
import site.obteno.ui.MainActivity;
import site.obteno.ui.R;
import site.obteno.ui.SearchListFragment;

public class RecyclerPageBinding extends RecyclerPageBaseBinding implements ClickDispatcher.ClickCallback {

    /**
     * Ids fill slots 5 and 6; slots 0 to 4 are the tagged row and icons.
     */
    private static final SparseIntArray idIndexMap;

    static {

        idIndexMap = new SparseIntArray();
        idIndexMap.put( R.id.headerBackground, 5 );
        idIndexMap.put( R.id.recyclerView, 6 );
    }

    private final LinearLayout headerRow;
    private final ImageView headerIcon;
    private final View.OnClickListener clickTwoListener;
    private final View.OnClickListener clickThreeListener;
    private final View.OnClickListener clickOneListener;
    private final View.OnClickListener clickFourListener;
    /**
     * Overwritten with 4 by invalidateAll in the constructor, so the first pass attaches every
     * listener.
     */
    private long dirtyFlags = -1;

    public RecyclerPageBinding( DataBindingComponent bindingComponent, View root ) {
        this( bindingComponent, root, ViewDataBinding.mapBindings( bindingComponent, root, 7, null, idIndexMap ) );
    }

    private RecyclerPageBinding( DataBindingComponent bindingComponent, View root, Object[] bindings ) {

        super( bindingComponent, root, 0, (ImageView) bindings[5], (RecyclerView) bindings[6], (ImageView) bindings[2],
               (ImageView) bindings[3], (ImageView) bindings[4] );

        this.headerRow = (LinearLayout) bindings[0];
        this.headerRow.setTag( null );

        this.headerIcon = (ImageView) bindings[1];
        this.headerIcon.setTag( null );

        this.iconSecond.setTag( null );
        this.iconThird.setTag( null );
        this.iconFourth.setTag( null );

        setRootTag( root );

        this.clickTwoListener = new ClickDispatcher( this, 2 );
        this.clickThreeListener = new ClickDispatcher( this, 3 );
        this.clickOneListener = new ClickDispatcher( this, 1 );
        this.clickFourListener = new ClickDispatcher( this, 4 );

        invalidateAll();
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags;

        // Taking and resetting the flags under the lock keeps a setPage made meanwhile for the
        // next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // Only bit 4 triggers work. After setPage alone the flags are 1, and 1 & 4 = 0, so
        // listeners stay as they are.
        long switched = dirtyFlags & 4;

        if ( switched != 0 ) {
            this.headerIcon.setOnClickListener( this.clickOneListener );
            this.iconSecond.setOnClickListener( this.clickTwoListener );

            this.iconThird.setOnClickListener( this.clickThreeListener );
            this.iconFourth.setOnClickListener( this.clickFourListener );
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
    public void setPage( SearchListFragment page ) {

        // No listener needs replacing after this; the click handler reads page at tap time.
        this.page = page;

        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged( 2 );
        super.requestRebind();
    }

    @Override
    public final void onClick( int id, View views ) {

        SearchListFragment fragment;

        // The header icon, id 1, opens settings; icons 2, 3 and 4 order the list by distance,
        // login and date. Each does nothing without a page, and unknown ids are ignored.
        switch ( id ) {

        case 2:
            fragment = this.page;

            if ( ( fragment != null ? 1 : 0 ) != 0 ) {
                fragment.orderByDistance();
            }

            return;

        case 3:
            fragment = this.page;

            if ( ( fragment != null ? 1 : 0 ) != 0 ) {
                fragment.orderByLogin();
            }

            return;

        case 1:
            fragment = this.page;

            if ( ( fragment != null ? 1 : 0 ) != 0 ) {
                fragment.openSettings();
            }

            return;

        case 4:
            fragment = this.page;

            if ( ( fragment != null ? 1 : 0 ) != 0 ) {
                fragment.orderByDate();
            }

            return;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every id is rejected, so the page must be set with setPage and the activity with
        // setActivity.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
