package site.obteno.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.binding.ImageRowBinding;

import p4.t_2;

/**
 * Fragment that shows image.
 *
 */
public class ShowImageFragment extends Fragment {
    public static final String TAG = "w5";

    static ShowImageFragment newInstance(String url){
        ShowImageFragment openedFragment = new ShowImageFragment();

        Bundle args = new Bundle();
        args.putString("ARG_IMAGE_URL", url);
        openedFragment.E1(args);
        Logger.debugTagged(TAG, url);

        return openedFragment;
    }

    public void closeSelf() {
        K().T0();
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

        binding.setViewModel(this);

        if (o() == null) { return binding.getRoot(); }
        if (t() == null) { return binding.getRoot(); }

        t_2.p(o())
                .k(t().getString("ARG_IMAGE_URL", ""))
                .d(binding.icon);

        return binding.getRoot();
    }
}
