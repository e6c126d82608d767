package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.e_2;

import site.obteno.ui.TutorialActivity;

/**
 * The root view is itself the WebView. No child views are found by id and no expressions are
 * bound.
 */
public class TutorialBinding extends BaseWebBinding {
    private static final SparseIntArray viewIds;
    private long dirtyFlags = -1L;

    static {
        // There is no id map, so with a count of 1 only slot 0, the root, is filled.
        viewIds = null;
    }

    public TutorialBinding(e_2 bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.q(bindingComponent, root, 1, null, viewIds));
    }

    private TutorialBinding(e_2 bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (WebView) bindings[0]);
        this.webView.setTag(null);
        u(root);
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

    @Override
    public void setActivity(TutorialActivity Activity) {
        // Stored without a dirty bit, so setting the activity schedules no new pass.
        this.activity = Activity;
    }

    public void markDirty() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        t();
    }
}
