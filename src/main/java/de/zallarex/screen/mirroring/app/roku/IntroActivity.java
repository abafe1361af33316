/*
 * Builds the first-run tutorial as a series of AppIntro2 slides. There is always one welcome
 * slide, and its text depends on whether AppStatus reports an ARC (Chrome OS) device. A consent
 * slide is added only on other devices, and only when the default locale's country is in a fixed
 * list. Done and skip both close the activity with RESULT_OK, so a caller that started it for a
 * result sees the same outcome either way. It reads the static fields MainActivity.isTablet and
 * MainActivity.appContext, so those must be set before this activity starts.
 */
package de.zallarex.screen.mirroring.app.roku;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;

import de.zallarex.screen.mirroring.app.roku.pro.R;

import app.main.listeners.ConsentIntroFragment;
import app.main.listeners.IntroFragment;
import app.roku.util.AppStatus;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * GUI Tutorial entry point
 */
public class IntroActivity extends AppIntro2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // force portrait orientation unless the device is a tablet
        if (!MainActivity.isTablet) {
            // Phones are locked to portrait, while tablets keep whatever orientation the system
            // picks.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // app context
        AppStatus.appContext = MainActivity.appContext;

        // check if the device is a Chrome OS device. If yes - change screen content
        if (AppStatus.isArcDevice()) {
            // On Chrome OS only this welcome slide is added, with its own description, and the
            // consent branch below is never reached.
            addSlide(IntroFragment.newInstance(
                    getResources().getString(R.string.intro_1_title),
                    getResources().getString(R.string.intro_1_description_chrome_os),
                    R.drawable.icon512,
                    Color.parseColor("#ffffff")));
        } else {
            addSlide(IntroFragment.newInstance(
                    getResources().getString(R.string.intro_1_title),
                    getResources().getString(R.string.intro_1_description),
                    R.drawable.icon512,
                    Color.parseColor("#ffffff")));

            // Check if the user is from the EU, the EEA or CH
            List<String> iso2Countries;
            // The list is matched against Locale.getDefault().getCountry(), which gives upper-case
            // two-letter region codes, so new entries must be upper-case too.
            iso2Countries = Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR", "HU", "IE", "IS", "IT", "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE", "SI", "SK", "CH");

            // Show the consent slide only in these countries
            if (iso2Countries.contains(Locale.getDefault().getCountry())) {
                String consentTitle = getResources().getString(R.string.intro_4_title);
                String consentDescription = getResources().getString(R.string.intro_4_description_pro);
                int backgroundColor = Color.parseColor("#ffffff");
                // The slide is built by hand as a ConsentIntroFragment rather than through
                // IntroFragment.newInstance. setArguments has to run before addSlide, while the
                // fragment is not yet attached.
                Fragment consentFragment = new ConsentIntroFragment();
                Bundle args = new Bundle();
                args.putString("title", consentTitle);
                args.putString("title_typeface", null);
                args.putString("desc", consentDescription);
                args.putString("desc_typeface", null);
                args.putInt("drawable", 0);
                args.putInt("bg_color", backgroundColor);
                args.putInt("title_color", 0);
                args.putInt("desc_color", 0);
                consentFragment.setArguments(args);
                addSlide(consentFragment);
            }
        }

        // Hide SkipButton
        showSkipButton(false);
        // Show Done Button
        setProgressButtonEnabled(true);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // The result must be set before finish() for the starting activity to receive it.
        super.onDonePressed(currentFragment);
        // Set Result
        setResult(RESULT_OK);
        // Jump back
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // Gives the same outcome as done, although the skip button is hidden in onCreate.
        super.onSkipPressed(currentFragment);
        // Set Result
        setResult(RESULT_OK);
        // Jump back
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        // Only forwards to the library and adds no behaviour of its own.
        super.onSlideChanged(oldFragment, newFragment);
    }
}
