/*
 * Shows a cumulative GPA with a per-semester list, and can export the same table as an HTML file.
 * A fragment is built by one of two factories: one passes row ids of saved results, the other
 * passes eight semester GPAs with their credits and sets the mcgpa flag. onCreate reads the mode
 * and its inputs from the arguments. onCreateView then fills the parallel arrays values, gpa and
 * totalcredits, which the list adapter and savetofile both read by index, so the three must stay
 * the same length. The print button calls savetofile, which writes the file to external storage
 * and offers to open it.
 */
package gap.and;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import cyb.satheesh.gpa.cgpa.r13.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class CGPA extends Fragment implements View.OnClickListener {

	/**
	 * True when the fragment was built from manual semester values rather than database row ids;
	 * set in onCreate and used by onCreateView to pick how the CGPA is computed.
	 */
	private boolean mcgpa = false;
	private InterstitialAd interstitialAd;

	private int adpromote;

	// Database row ids of the saved results used to calculate CGPA
	int[] dbid;

	int rows;
	/**
	 * GPA of each listed semester, index-aligned with values (the labels) and totalcredits.
	 */
	float[] gpa;
	ListView list;
	String[] values;
	int[] totalcredits;

	// householddb
	househelper househ;
	SQLiteDatabase housedb;

	// Total Credits
	int totalcredit;
	int obtainedcredit;
	float cgpav;

	// Used to extract from Bundle and used by onCreateView to display data
	float sm1, sm2, sm3, sm4, sm5, sm6, sm7, sm8;
	private boolean nocredit;
	// Object for Print
	TextView cgpa;

	Button print_btn;

	/**
	 * Database mode: each id must match a row in the results table, because onCreateView reads
	 * that row's credits to compute the GPA.
	 */
	public static CGPA newInstance(int[] dbid) {
		CGPA fragment = new CGPA();
		Bundle args = new Bundle();
		args.putIntArray("dbid", dbid);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Manual mode: smN is the GPA of semester N and smNc is its credits, and a GPA of zero marks a
	 * semester as not entered. When nocredit is set, onCreateView averages the GPAs without
	 * weighting them by credits.
	 */
	public static CGPA newInstance(float sm1, float sm2, float sm3, float sm4,
			float sm5, float sm6, float sm7, float sm8, boolean nocredit,
			int sm1c, int sm2c, int sm3c, int sm4c, int sm5c, int sm6c,
			int sm7c, int sm8c) {
		CGPA fragment = new CGPA();
		Bundle args = new Bundle();
		args.putFloat("sm1", sm1);
		args.putFloat("sm2", sm2);
		args.putFloat("sm3", sm3);
		args.putFloat("sm4", sm4);
		args.putFloat("sm5", sm5);
		args.putFloat("sm6", sm6);
		args.putFloat("sm7", sm7);
		args.putFloat("sm8", sm8);
		args.putInt("sm1c", sm1c);
		args.putInt("sm2c", sm2c);
		args.putInt("sm3c", sm3c);
		args.putInt("sm4c", sm4c);
		args.putInt("sm5c", sm5c);
		args.putInt("sm6c", sm6c);
		args.putInt("sm7c", sm7c);
		args.putInt("sm8c", sm8c);
		args.putBoolean("mcgpa", true);
		args.putBoolean("nocredit", nocredit);

		Log.e("marklight", "" + sm1c);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Each instance keeps its own mode, read from its arguments.
			mcgpa = getArguments().getBoolean("mcgpa", false);
			if (mcgpa) {
				nocredit = getArguments().getBoolean("nocredit");
				sm1 = getArguments().getFloat("sm1");
				sm2 = getArguments().getFloat("sm2");
				sm3 = getArguments().getFloat("sm3");
				sm4 = getArguments().getFloat("sm4");
				sm5 = getArguments().getFloat("sm5");
				sm6 = getArguments().getFloat("sm6");
				sm7 = getArguments().getFloat("sm7");
				sm8 = getArguments().getFloat("sm8");
			} else {
				dbid = getArguments().getIntArray("dbid");
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_cgpa, container, false);

		// Initialize Database
		househ = new househelper(getActivity());
		housedb = househ.getWritableDatabase();

		list = (ListView) v.findViewById(R.id.listcgpa);
		print_btn = (Button) v.findViewById(R.id.print_btn);
		cgpa = (TextView) v.findViewById(R.id.listviewcgpatext);

		// Database mode: one list entry per id, in the order the ids were passed.
		if (!mcgpa) {
			// Getting ID from Bundle
			gpa = new float[dbid.length];
			totalcredits = new int[dbid.length];
			values = new String[dbid.length];

			int totalc = 0;
			float gpaxcredit = 0;

			// Getting credits from database
			for (int i = 0; i < dbid.length; i++) {

				// Database
				String[] project = { "sno", "semester", "tc", "goc" };
				String dbselection = "sno LIKE ?";
				String[] dbselcarg = { Integer.toString(dbid[i]) };
				// Looks up the saved result row by its sno; tc and goc are read as strings and
				// parsed to ints.
				Cursor c = housedb.query("results", project, dbselection,
						dbselcarg, null, null, null);

				c.moveToFirst();
				totalcredit = Integer.parseInt(c.getString(c
						.getColumnIndexOrThrow("tc")));
				obtainedcredit = Integer.parseInt(c.getString(c
						.getColumnIndexOrThrow("goc")));

				// GPA and totalcredit
				gpa[i] = (float) obtainedcredit / totalcredit;
				totalcredits[i] = totalcredit;
				// Accumulates GPA times credits so the final CGPA is credit-weighted. For 7.5 over
				// 24 credits and 8.0 over 20 credits, (180 + 160) / 44 gives 7.727, which is shown
				// as 7.73.
				gpaxcredit = gpaxcredit + (gpa[i] * totalcredit);
				totalc = totalc + totalcredit;
				// The stored semester number is zero-based, so a stored 2 is labelled Semester 3.
				int temp = c.getInt(c.getColumnIndexOrThrow("semester"));
				temp++;
				values[i] = "Semester " + Integer.toString(temp);
				c.close();

				// Calculating CGPA

				cgpav = gpaxcredit / totalc;
				DecimalFormat df = new DecimalFormat("#.##");
				cgpa.setText(df.format(cgpav));
			}
		} // No column database
		else {
			int totalc = 0;
			float gpaxcredit = 0;
			// Manual mode always lists all eight semesters, including those with a zero GPA.
			gpa = new float[8];
			totalcredits = new int[8];
			values = new String[8];
			// Getting credits from Bundle
			if (!nocredit) {
				for (int i = 0; i < 8; i++) {
					gpa[i] = getArguments().getFloat("sm" + (i + 1));
					totalcredits[i] = getArguments().getInt("sm" + (i + 1) + "c");

					// Semesters with a zero GPA stay in the list but add nothing to the weighted
					// sum or to the credit total.
					if (gpa[i] != 0) {
						gpaxcredit = gpaxcredit + (gpa[i] * totalcredits[i]);
						totalc = totalc + totalcredits[i];
					}
					values[i] = "Semester " + (i + 1);
				}

				cgpav = gpaxcredit / totalc;

			} else {
				// j counts the semesters with a non-zero GPA and is the divisor of the plain
				// average; for example, 8.0 and 7.0 with six zeros give 15 / 2 = 7.5.
				int j = 0;
				for (int i = 0; i < 8; i++) {
					gpa[i] = getArguments().getFloat("sm" + (i + 1));
					totalcredits[i] = getArguments().getInt("sm" + (i + 1) + "c");

					if (gpa[i] != 0) {
						gpaxcredit = gpaxcredit + (gpa[i]);
						j++;
					}
					values[i] = "Semester " + (i + 1);
				}

				cgpav = gpaxcredit / j;
			}
			// Manual mode shows three decimals, while database mode shows two.
			DecimalFormat df = new DecimalFormat("#.###");
			cgpa.setText(df.format(cgpav));
		}
		// All database reads are done by this point, so the helper is closed before the list is
		// built.
		househ.close();

		// List adapter
		myAdapter adap = new myAdapter(getActivity(), R.layout.listlayout_cgpa,
				values);
		// The adapter takes its labels from values and reads gpa and totalcredits by the same
		// position.
		list.setAdapter(adap);

		print_btn.setOnClickListener(this);

		// Loads a banner ad into the layout's ad view.
		AdView adView = (AdView) v.findViewById(R.id.adView);

		// Request for Ads
		AdRequest adRequest = new AdRequest.Builder().build();

		// Load ads into Banner Ads
		adView.loadAd(adRequest);

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.print_btn:
			savetofile();
			break;
		}
	}

	/**
	 * Builds an HTML page from the asset named head followed by a table of the listed semesters.
	 * It writes the page to a new file at the root of external storage and then shows a dialog
	 * offering to open it.
	 */
	private void savetofile() {
		AssetManager am = getActivity().getAssets();
		String text = null;

		try {
			InputStream is = am.open("head");
			// Reads the whole asset in a single read sized by available(); on an IOException the
			// trace is printed and text stays null.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			text = new String(buffer);

		} catch (IOException e) {
			e.printStackTrace();
		}

		String text2 = "";
		text2 = text2 + "<center><h1>Anna University Chennai</h1><br />No.of Semester: "
				+ Integer.toString(values.length) + "<br /><br />";

		text2 = text2 + "<table width=\"100%\" border=\"1\" cellpadding=\"1\">";
		text2 = text2
				+ "<tr><th scope=\"col\">Semester</th><th scope=\"col\">GPA</th><th scope=\"col\">Credits</th></tr>";

		for (int i = 0; i < values.length; i++) {
			text2 = text2 + "<tr>";
			text2 = text2 + "<td>" + values[i] + "</td>";
			// Prints the float's default string rather than the rounded on-screen format, for
			// example 7.7272725 instead of 7.73.
			text2 = text2 + "<td>" + gpa[i] + "</td>";
			text2 = text2 + "<td>" + totalcredits[i] + "</td>";
			text2 = text2 + "</tr>";
		}

		text2 = text2 + "</table><br/>";
		text2 = text2 + "<p>Generated by <a href=\"http://www.marklight.example\">Marklight</a></p></body></html>";

		// Prepend the HTML head read from the assets
		text2 = text + text2;

		String status = Environment.getExternalStorageState();
		// Only the unmounted and removed states are refused; any other state goes on to write the
		// file.
		if (Environment.MEDIA_UNMOUNTED.equals(status)
				|| Environment.MEDIA_REMOVED.equals(status)) {
			Toast.makeText(getActivity(),
					"Error:Can't able to access the sdcard!", Toast.LENGTH_LONG)
					.show();
		} else {
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/cgpa.html");
			// Picks the first free name: cgpa.html, then cgpa_1.html, cgpa_2.html and so on.
			Integer i = 1;
			while (f.exists()) {
				f = new File(Environment.getExternalStorageDirectory()
						+ "/cgpa_" + i.toString() + ".html");
				i++;
			}

			final Uri file = Uri.fromFile(f);
			final AlertDialog alert = new AlertDialog.Builder(getActivity())
					.create();
			alert.setTitle("Do you want to open?");
			alert.setMessage("File Saved to " + f.toString());

			alert.setButton(DialogInterface.BUTTON_POSITIVE, "Open",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Lets the user choose a viewer for the saved file, using the MIME
							// type looked up for the html extension.
							Intent i = new Intent(Intent.ACTION_VIEW);
							MimeTypeMap mime = MimeTypeMap.getSingleton();

							i.setDataAndType(file,
									mime.getMimeTypeFromExtension("html"));
							Intent chooser = Intent.createChooser(i, "Choose");
							startActivity(chooser);

							alert.cancel();
						}
					});

			alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							alert.cancel();

						}
					});

			FileOutputStream outputStream;
			try {
				// The dialog is built before writing but is shown only after the write succeeds;
				// on failure the exception text appears in a toast instead.
				outputStream = new FileOutputStream(f);
				try {
					outputStream.write(text2.getBytes());
				} finally {
					outputStream.close();
				}

				Toast.makeText(getActivity(), "Saved!", Toast.LENGTH_LONG)
						.show();

				alert.show();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Error:" + e.toString(),
						Toast.LENGTH_LONG).show();

			} catch (IOException e) {
				Toast.makeText(getActivity(), "Error:" + e.toString(),
						Toast.LENGTH_LONG).show();

			}

		}
	}

	/**
	 * Fills each row of listlayout_cgpa with the semester label, its GPA rounded to two decimals,
	 * and its credits, reading the enclosing fragment's arrays by position.
	 */
	public class myAdapter extends ArrayAdapter<String> {
		int layout;

		public myAdapter(Context context, int layout, String[] values) {
			super(context, layout, values);
			this.layout = layout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflat = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View row = inflat.inflate(layout, parent, false);

			TextView sem_text = (TextView) row.findViewById(R.id.list_text);
			TextView cre_text = (TextView) row.findViewById(R.id.list_credit);
			TextView gpa = (TextView) row.findViewById(R.id.list_combo);

			DecimalFormat df = new DecimalFormat("#.##");
			// The local TextView named gpa hides the field, so the GPA array is reached through
			// CGPA.this.
			gpa.setText(df.format(CGPA.this.gpa[position]));
			sem_text.setText(values[position]);
			cre_text.setText(Integer.toString(totalcredits[position]));

			return row;
		}

	}

}
