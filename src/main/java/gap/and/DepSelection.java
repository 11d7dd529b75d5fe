/*
 * Lets the user pick a semester and a department from two context menus, then opens GPA for that
 * pair. sem and dept start at -1, meaning nothing chosen, and are set from the chosen menu item's
 * id in onContextItemSelected. They survive recreation both because the instance is retained and
 * because they are saved in the state bundle. The select button replaces the main container with
 * GPA only once both are chosen, and it adds the change to the back stack.
 */
package gap.and;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cyb.satheesh.gpa.cgpa.r13.R;

public class DepSelection extends Fragment {
	// Context menu group ids
	private static final int SEMESTER = 0, DEPARTMENT = 1;

	private static ActionBar actionBar;
	/**
	 * Zero-based indices, with -1 meaning not chosen yet; dept indexes deptn, whose order matches
	 * the department menu's item ids.
	 */
	private int sem = -1, dept = -1;
	private String[] deptn = { "Information Technology", "Computer Science",
			"Mechanical", "Civil", "Aero", "EEE", "ECE", "ENI", "Mechatronics",
			"Automobile", "Other" };

	private TextView btn_dept, btn_sem;
	private Button selc_btn;

	public static DepSelection newInstance() {
		DepSelection fragment = new DepSelection();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null && btn_dept != null) {
			Log.e("marklight", "" + sem);

		}
		// Retaining the instance keeps sem and dept across configuration changes, so onCreateView
		// can restore the labels even without a saved bundle.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dep_selection, container,
				false);

		selc_btn = (Button) v.findViewById(R.id.select_btn);
		btn_dept = (TextView) v.findViewById(R.id.btn_dept);
		btn_sem = (TextView) v.findViewById(R.id.btn_semester);

		if (savedInstanceState != null) {
			// A saved bundle overrides the fields; both keys are written in onSaveInstanceState.
			sem = savedInstanceState.getInt("sem");
			dept = savedInstanceState.getInt("dept");
		}
		// Only show selections that were actually made
		if (sem != -1) {
			// sem is zero-based, so index 0 is shown as Semester 1.
			btn_sem.setText(" Semester " + (sem+1));
		}
		if (dept != -1) {
			btn_dept.setText(deptn[dept]);
		}

		btn_sem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap registers the tapped view before opening its menu, and
				// onCreateContextMenu picks the items by view id.
				registerForContextMenu(v);
				v.showContextMenu();
			}
		});

		btn_dept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				registerForContextMenu(v);
				v.showContextMenu();
			}
		});

		selc_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both indices are passed to GPA as zero-based values.
				if (sem != -1 && dept != -1)
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.slide_in,
									R.anim.slide_out, R.anim.slide_in,
									R.anim.slide_out)
							.replace(
									MainActivity.container,
									GPA.newInstance(sem, dept))
							.addToBackStack("GPA").commit();
				else
					Toast.makeText(getActivity(),
							"Select your Semester and Department",
							Toast.LENGTH_SHORT).show();
			}
		});

		return v;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids are the zero-based indices stored in sem or dept, and the group id tells
		// onContextItemSelected which of the two to set.
		if (v.getId() == R.id.btn_semester) {
			menu.add(SEMESTER, 0, 0, "Semester 1");
			menu.add(SEMESTER, 1, 0, "Semester 2");
			menu.add(SEMESTER, 2, 0, "Semester 3");
			menu.add(SEMESTER, 3, 0, "Semester 4");
			menu.add(SEMESTER, 4, 0, "Semester 5");
			menu.add(SEMESTER, 5, 0, "Semester 6");
			menu.add(SEMESTER, 6, 0, "Semester 7");
			menu.add(SEMESTER, 7, 0, "Semester 8");
		} else {

			// Any view other than the semester label gets the department menu.
			menu.add(DEPARTMENT, 0, 0, "Information Technology");
			menu.add(DEPARTMENT, 1, 0, "Computer Science");
			menu.add(DEPARTMENT, 2, 0, "Mechanical");
			menu.add(DEPARTMENT, 3, 0, "Civil");
			menu.add(DEPARTMENT, 4, 0, "Aero");
			menu.add(DEPARTMENT, 5, 0, "EEE");
			menu.add(DEPARTMENT, 6, 0, "ECE");
			menu.add(DEPARTMENT, 7, 0, "ENI");
			menu.add(DEPARTMENT, 8, 0, "Mechatronics");
			menu.add(DEPARTMENT, 9, 0, "Automobile");
			menu.add(DEPARTMENT, 10, 0, "Other");
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Any group other than SEMESTER is treated as a department choice.
		if (item.getGroupId() == SEMESTER) {
			sem = item.getItemId();
			btn_sem.setText(" " + item.getTitle());

		} else {
			dept = item.getItemId();
			btn_dept.setText(" " + item.getTitle());

		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("sem", sem);
		outState.putInt("dept", dept);
	}

}
