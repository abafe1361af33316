// Stand-in for AppIntro2 (AppIntro for androidx is not served): shows the added slides one at a
// time with Next, Done and an optional Skip button, and reports slide changes, Done and Skip.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its own layout, a slide container above a row of Skip, Next and Done buttons, and swaps
 * slides by replacing the fragment; unlike AppIntro, whose slides sit in a ViewPager the user can
 * swipe both ways, here only Next moves, one slide forward each time.
 */
public class AppIntro2 extends AppCompatActivity {

    public final List<Fragment> slides = new ArrayList<>();
    public int current = -1;
    public boolean progressButtonEnabled = true;
    public FrameLayout container;
    public Button skipButton;
    public Button nextButton;
    public Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        skipButton = newButton(bar, "Skip");
        nextButton = newButton(bar, "Next");
        doneButton = newButton(bar, "Done");
        root.addView(bar);
        setContentView(root);
        skipButton.setOnClickListener(v -> onSkipPressed(slides.get(current)));
        nextButton.setOnClickListener(v -> showSlide(current + 1));
        doneButton.setOnClickListener(v -> onDonePressed(slides.get(current)));
    }

    private Button newButton(LinearLayout bar, String text) {
        Button button = new Button(this);
        button.setText(text);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (current < 0 && !slides.isEmpty()) {
            showSlide(0);
        }
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    public void showSkipButton(boolean show) {
        skipButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgressButtonEnabled(boolean enabled) {
        progressButtonEnabled = enabled;
        updateButtons();
    }

    private void showSlide(int index) {
        Fragment old = current >= 0 ? slides.get(current) : null;
        current = index;
        getSupportFragmentManager().beginTransaction().replace(container.getId(), slides.get(index)).commitNow();
        updateButtons();
        onSlideChanged(old, slides.get(index));
    }

    private void updateButtons() {
        boolean last = current == slides.size() - 1;
        nextButton.setVisibility(progressButtonEnabled && !last ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(progressButtonEnabled && last ? View.VISIBLE : View.GONE);
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
