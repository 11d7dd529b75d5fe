package gap.and;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import cyb.satheesh.gpa.cgpa.r13.R;

/**
 * The start. Fragments are placed in the view given by container, beginning with the main menu,
 * and read the support action bar from actionBar.
 */
public class MainActivity extends AppCompatActivity implements MainMenu.onMenuItemPressed {

	public static int container = R.id.container;
	public static ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		actionBar = getSupportActionBar();
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(container, MainMenu.newInstance()).commit();
		// The getting started screen is shown on the first launch only.
		SharedPreferences data = getSharedPreferences("cyabpps", MODE_PRIVATE);
		if (!data.getBoolean("started", false)) {
			data.edit().putBoolean("started", true).apply();
			startActivity(new Intent(this, gettingstarted.class));
		}
	}

	/**
	 * 0 opens the GPA screens, 1 the saved results to pick for a CGPA, 2 the saved results to
	 * browse.
	 */
	@Override
	public void onPressed(int position) {
		Fragment fragment;
		switch (position) {
		case 0:
			fragment = DepSelection.newInstance();
			break;
		case 1:
			fragment = SavedResult.newInstance(false);
			break;
		default:
			fragment = SavedResult.newInstance(true);
		}
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out)
				.replace(container, fragment).addToBackStack("Menu").commit();
	}
}
