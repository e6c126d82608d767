/*
 * Binds one message list item that has no variables: the constructor maps seven views, hands them
 * to the base class and schedules a single pass, and executeBindings only clears the dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import site.obteno.ui.R;

public class MessageItemBinding extends MessageItemBaseBinding {

    /**
     * Slots 1 to 6 are found by layout id; slot 0 is not in this map and holds the RelativeLayout
     * passed to the base class.
     */
    private static final SparseIntArray idIndexMap;

    static {

        idIndexMap = new SparseIntArray();
        idIndexMap.put( R.id.thumbnail, 1 );
        idIndexMap.put( R.id.letter, 2 );
        idIndexMap.put( R.id.iconUnread, 3 );
        idIndexMap.put( R.id.nickName, 4 );
        idIndexMap.put( R.id.message, 5 );
        idIndexMap.put( R.id.userInfo, 6 );
    }

    /**
     * Overwritten to 1 by invalidateAll in the constructor.
     */
    private long dirtyFlags = -1;

    public MessageItemBinding( DataBindingComponent bindingComponent, View root ) {

        this( bindingComponent, root, ViewDataBinding.mapBindings( bindingComponent, root, 7, null, idIndexMap ) );
    }

    private MessageItemBinding( DataBindingComponent bindingComponent, View root, Object[] bindings ) {

        super( bindingComponent, root, 0, (ImageView) bindings[3], (RelativeLayout) bindings[0], (ImageView) bindings[2],
               (TextView) bindings[5], (TextView) bindings[4], (ImageView) bindings[1], (TextView) bindings[6] );

        cardLayout.setTag( null );

        setRootTag( root );

        invalidateAll();
    }

    @Override
    protected void executeBindings() {

        // With no variables or expressions a pass has nothing to set; clearing the flag makes
        // hasPendingBindings return false.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {

        synchronized (this) {
            if ( dirtyFlags != 0 )
                return true;
        }
        return false;
    }

    public void invalidateAll() {

        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This binding holds no variables, so every id returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
