package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.e_2;

import site.obteno.ui.R;

/**
 * Banner layout with no bound expressions. The flag only records whether i() has run since
 * markDirty.
 */
public class BannerBinding extends BaseBannerBinding {
    private static final SparseIntArray viewIds;
    private final RelativeLayout rootLayout;
    private long dirtyFlags = -1L;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIds = sparseIntArray;
        sparseIntArray.put(R.id.banner, 1);
    }

    public BannerBinding(e_2 bindingComponent, View root) {
        // Two slots: 0 the RelativeLayout root, 1 the banner image from viewIds.
        this(bindingComponent, root, ViewDataBinding.q(bindingComponent, root, 2, null, viewIds));
    }

    private BannerBinding(e_2 bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[1]);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        u(root);
        // Replaces the -1 start value with 0x1, and n() then stays true until i() clears it.
        markDirty();
    }

    @Override
    protected void i() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean n() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void markDirty() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        t();
    }
}
