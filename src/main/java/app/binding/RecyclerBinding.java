/*
 * Base binding for a layout holding a single RecyclerView, with fields for the HelpListFragment
 * view model and the MainActivity, which a subclass stores through the two abstract setters.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import site.obteno.ui.HelpListFragment;
import site.obteno.ui.MainActivity;

public abstract class RecyclerBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;

    protected HelpListFragment viewModel;

    protected MainActivity activity;

    protected RecyclerBinding(Object obj, View view, int i, RecyclerView recyclerview) {
        super(obj, view, i);
        recyclerView = recyclerview;
    }

    public abstract void setActivity(MainActivity mainactivity);

    public abstract void setViewModel(HelpListFragment helplistfragment);
}
