package de.zallarex.screen.mirroring.app.roku;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.main.listeners.AboutClickListener;
import app.main.listeners.AboutSnackbarCallback;
import app.roku.util.AppStatus;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.zallarex.screen.mirroring.app.roku.pro.R;

public class AboutActivity extends AppCompatActivity {

	public boolean diagnosticsEnabled;

public SharedPreferences preferences;
public SharedPreferences.Editor preferencesEditor;

public Switch diagnosticsSwitch;
public TextView versionText;
public TextView addressText;
public ImageView iconView;
public View snackbarAnchor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		// Get preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        preferencesEditor = preferences.edit();

		// Set snackbar anchor at the bottom of the screen
		snackbarAnchor = findViewById(R.id.snackbarPositionBottom);

		// get Version info
		versionText = findViewById(R.id.textView_about_version);

		// Get email adress and set it dynamically
		addressText = findViewById(R.id.textView_adress);
		addressText.setText(getResources().getString(R.string.adress) + getResources().getString(R.string.feedback_mail_address));

		// Set OnLongClickListener on the logo in order to toggle the development channel
		iconView = findViewById(R.id.imageViewIcon);

		iconView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				String stateString = "";

				if (!preferences.getBoolean("roku.dev", false)) {
					// Set switch to on (true)
					preferencesEditor.putBoolean("roku.dev", true);

					// Get String
					stateString = getResources().getString(R.string.dev_channel_enable);

				} else {
					// Set switch to off (false)
					preferencesEditor.putBoolean("roku.dev", false);
					// Get String
					stateString = getResources().getString(R.string.dev_channel_disable);
				}

				preferencesEditor.commit();

				// update version info
				updateVersionInfo();

				Snackbar bar = Snackbar.make(snackbarAnchor, stateString, Snackbar.LENGTH_LONG);
				bar.setActionTextColor(Color.WHITE);
				bar.setDuration(3000);
				bar.addCallback(new AboutSnackbarCallback(AboutActivity.this));
				bar.setAction(getResources().getString(R.string.ok), new AboutClickListener(AboutActivity.this));

				// Change the snackbar color
				View sbView = bar.getView();
				sbView.setBackgroundColor(getResources().getColor(R.color.colorBlack));
				TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
				textView.setTextColor(Color.WHITE);
				textView.setMaxLines(4);

				bar.show();

				return true;
			}
		});

		// Switch for usage-data
		diagnosticsSwitch = findViewById(R.id.switch_diagnostics);
		diagnosticsEnabled = preferences.getBoolean("diagnosticsEnabled", true);
		diagnosticsSwitch.setChecked(diagnosticsEnabled);

		diagnosticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {

					if(isChecked) {
						// Set switch to on (true)
						preferencesEditor.putBoolean("diagnosticsEnabled", true);
						// Enable Firebase Analytics
						FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.appContext);
						firebaseAnalytics.setAnalyticsCollectionEnabled(true);

					} else {
						// Set switch to off (false)
						preferencesEditor.putBoolean("diagnosticsEnabled", false);
						// Disable Firebase Analytics
						FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.appContext);
						firebaseAnalytics.setAnalyticsCollectionEnabled(false);
					}

					// Commit preferences
					preferencesEditor.commit();
			}
		});

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        preferencesEditor = preferences.edit();

	}
	
	  @Override
      public boolean onOptionsItemSelected(MenuItem item) {

          switch (item.getItemId()) {
              case android.R.id.home:
            	  // Create new intent
            	  Intent intent = new Intent(this, MainActivity.class);
            	  // Reroute to MainActivity
            	  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	  startActivity(intent);
            	  
                  return true;
              default:
                  return super.onOptionsItemSelected(item);
          }
      }

    /*
     * The activity has become visible (it is now "resumed").
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("AboutActivityResume", "This Activity was resumed");

        // get app version info
        updateVersionInfo();
    }

    /*
     * Another activity is taking focus (this activity is about to be "paused").
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("AboutActivityPause", "This Activity was paused");
    }
    
    /*
     * The activity is no longer visible (it is now "stopped")
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.i("AboutActivityStop", "This Activity was stopped");
    }
    
    /*
     * The activity is about to be destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("AboutActivityDestroy", "This Activity was destroyed");
    }

    // update version info, highlighted when the development channel is enabled
    public final void updateVersionInfo() {
        // get app version info
        if(preferences.getBoolean("roku.dev", false)) {
            AppStatus.appContext = this;
            versionText.setText("Version: " + AppStatus.instance.getAppVersion());
            versionText.setTextColor(getResources().getColor(R.color.colorDevInfo));
        } else {
            AppStatus.appContext = this;
            versionText.setText("Version: " + AppStatus.instance.getAppVersion());
            versionText.setTextColor(getResources().getColor(R.color.colorDark));
        }
    }

}
