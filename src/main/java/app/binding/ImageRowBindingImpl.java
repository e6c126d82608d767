/*
 * Binds an image row whose container and icon both forward clicks, through ClickDispatcher ids 1
 * and 2, to the ShowImageFragment view model. Listeners are attached once on a full rebind and
 * read viewModel only when tapped, so replacing the view model takes effect without reattaching
 * anything.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import site.obteno.ui.ShowImageFragment;

public class ImageRowBindingImpl extends ImageRowBinding implements callback.ClickDispatcher.ClickCallback {

    /**
     * Null, so mapBindings finds both views by binding tag: slot 0 is the container and slot 1 the
     * icon.
     */
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Bit 1 marks a view model change and bit 2 a full rebind.
     */
    private long dirtyFlags;

    private final RelativeLayout container;

    private final View.OnClickListener iconClickListener;

    private final View.OnClickListener rowClickListener;

    public ImageRowBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 2, null, sViewsWithIds));
    }

    private ImageRowBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        super(component, view, 0, (ImageView) objects[1]);
        dirtyFlags = -1;
        icon.setTag(null);
        container = (RelativeLayout) objects[0];
        container.setTag(null);
        setRootTag(view);
        // Id 1 is the row container and id 2 the icon; these are the cases onClick handles.
        rowClickListener = new callback.ClickDispatcher(this, 1);
        iconClickListener = new callback.ClickDispatcher(this, 2);
        invalidateAll();
    }

    // Both the row and the icon close the image view.
    @Override
    public final void onClick(int i, View view) {
        boolean flag = true;
        boolean flag1 = false;
        switch (i) {
            default:
                break;

            case 1:
                ShowImageFragment showimagefragment = viewModel;
                if (showimagefragment != null) {
                    flag = true;
                } else {
                    flag = false;
                }
                if (flag) {
                    showimagefragment.closeSelf();
                    return;
                }
                break;

            case 2:
                ShowImageFragment showimagefragment1 = viewModel;
                if (showimagefragment1 != null) {
                    flag1 = flag;
                }
                if (flag1) {
                    showimagefragment1.closeSelf();
                    return;
                }
                break;
        }
    }

    @Override
    protected void executeBindings() {
        long l;
        synchronized (this) {
            l = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Only bit 2 attaches listeners. After setViewModel the flags are 1, and 1 & 2 is 0, so
        // that pass sets nothing.
        if ((l & 2L) != 0L) {
            icon.setOnClickListener(iconClickListener);
            container.setOnClickListener(rowClickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void setViewModel(ShowImageFragment showimagefragment) {
        // Notifies variable id 2 and requests a rebind; the rebind clears the flag without
        // touching any view.
        viewModel = showimagefragment;
        synchronized (this) {
            dirtyFlags |= 0x1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 2, the view model, is accepted; any other id returns false.
        if (variableId == 2) {
            setViewModel((ShowImageFragment) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
