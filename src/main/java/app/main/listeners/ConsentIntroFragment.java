package app.main.listeners;

/**
 * The consent slide, shown in the EU, the EEA and CH; IntroActivity hands it its arguments.
 */
public class ConsentIntroFragment extends IntroFragment {
}
