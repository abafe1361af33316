package app.main.listeners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.zallarex.screen.mirroring.app.roku.pro.R;

/**
 * One slide of the intro: title, picture and description on a background colour.
 */
public class IntroFragment extends Fragment {

    public static IntroFragment newInstance(final String title, final String description, final int drawable, final int backgroundColor) {
        final IntroFragment fragment = new IntroFragment();
        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("desc", description);
        args.putInt("drawable", drawable);
        args.putInt("bg_color", backgroundColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final View view = inflater.inflate(R.layout.fragment_intro, container, false);
        ((TextView) view.findViewById(R.id.introTitle)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.introDescription)).setText(args.getString("desc"));
        if (args.getInt("drawable") != 0) {
            ((ImageView) view.findViewById(R.id.introImage)).setImageResource(args.getInt("drawable"));
        }
        view.setBackgroundColor(args.getInt("bg_color"));
        return view;
    }
}
