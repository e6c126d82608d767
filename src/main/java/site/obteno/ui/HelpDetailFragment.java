/*
 * Shows one help entry's title and content. newInstance packs both strings into the fragment's
 * arguments. onCreateView inflates the help layout, binds this fragment and the hosting
 * MainActivity, and then copies the two strings into the title and content views.
 */
package site.obteno.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import app.binding.TitleContentBinding;

public class HelpDetailFragment extends Fragment
{
    public final static String TAG = "q1";

    public HelpDetailFragment()
    {

    }

    /**
     * @return HelpDetailFragmentインスタンス
     */
    static HelpDetailFragment newInstance(final String title, final String content)
    {
        // Arguments go through setArguments so the framework can restore them when it recreates
        // the fragment through the public no-argument constructor.
        final HelpDetailFragment fragment = new HelpDetailFragment();
        Bundle args = new Bundle();
        // ARG_TITLE and ARG_CONTENT must match the keys read back in onCreateView.
        args.putString("ARG_TITLE", title);
        args.putString("ARG_CONTENT", content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.debugTagged(TAG, "onCreateView");

        final TitleContentBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_help, null, false);
        binding.setViewModel(this);
        // The cast assumes the host is a MainActivity; with no activity attached, null is passed.
        binding.setActivity((MainActivity) getActivity());

        // With no activity or arguments, the layout is returned with the text fields unset; a missing key
        // shows "".
        if (getActivity() == null || getArguments() == null)
        {
            return binding.getRoot();
        }

        binding.title.setText(getArguments().getString("ARG_TITLE", ""));
        binding.content.setText(getArguments().getString("ARG_CONTENT", ""));

        return binding.getRoot();
    }


}
