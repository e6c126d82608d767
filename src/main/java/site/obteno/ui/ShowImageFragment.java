/*
 * Displays one image, loaded by Picasso from a URL passed in the fragment's arguments, and pops
 * itself off the parent back stack when closeSelf is called. newInstance stores the URL under
 * ARG_IMAGE_URL. onCreateView reads the URL back, falling back to an empty string, and loads it
 * into the layout's icon view.
 */
package site.obteno.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.binding.ImageRowBinding;

import com.squareup.picasso.Picasso;

/**
 * Fragment that shows image.
 *
 */
public class ShowImageFragment extends Fragment {
    public static final String TAG = "w5";

    static ShowImageFragment newInstance(String url){
        ShowImageFragment openedFragment = new ShowImageFragment();

        Bundle args = new Bundle();
        // Arguments survive fragment recreation, so the URL is kept here rather than in a field.
        args.putString("ARG_IMAGE_URL", url);
        openedFragment.setArguments(args);
        Logger.debugTagged(TAG, url);

        return openedFragment;
    }

    public void closeSelf() {
        // Pops the top entry from the parent manager's back stack.
        getParentFragmentManager().popBackStack();
    }

    /**
     * Show image
     *
     * @param inflater layout inflater
     * @param container layout container
     * @param savedInstanceState saved instance state
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ImageRowBinding binding =
                DataBindingUtil.inflate(
                        inflater, R.layout.fragment_show_image, null, false);

        // Exposes this fragment to the layout, so the layout can call closeSelf.
        binding.setViewModel(this);

        if (getActivity() == null) { return binding.getRoot(); }
        // Without arguments there is no URL, so the image view is left empty.
        if (getArguments() == null) { return binding.getRoot(); }

        Picasso.with(getActivity())
                .load(getArguments().getString("ARG_IMAGE_URL", ""))
                .into(binding.icon);

        return binding.getRoot();
    }
}
