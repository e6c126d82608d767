package site.obteno.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.f_2;
import androidx.fragment.app.Fragment;

import app.binding.TitleContentBinding;

/**
 * Shows one help entry whose title and content come from the arguments set in newInstance.
 */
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
        final HelpDetailFragment _result = new HelpDetailFragment();
        Bundle args = new Bundle();
        // ARG_TITLE and ARG_CONTENT must match the keys read back in w0.
        args.putString("ARG_TITLE", title);
        args.putString("ARG_CONTENT", content);
        _result.E1(args);
        return _result;
    }

    @Override
    public View w0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.debugTagged(TAG, "onCreateView");

        final TitleContentBinding binding = f_2.g(inflater, R.layout.fragment_help, null, false);
        binding.setViewModel(this);
        binding.setActivity((MainActivity) o());

        // If o() or t() is null, the layout is returned with the text fields unset; a missing key
        // shows "".
        if (o() == null || t() == null)
        {
            return binding.m();
        }

        binding.title.setText(t().getString("ARG_TITLE", ""));
        binding.content.setText(t().getString("ARG_CONTENT", ""));

        return binding.m();
    }


}
