/*
 * Shows one semester's subjects as a list. The user picks a grade for each subject and, for an
 * elective placeholder, the actual elective, then the lists go to a result screen. A newInstance
 * call stores the semester, the department index and an optional saved-record id in static fields
 * and clears gradevalues. onCreateView fills the parallel subject, credit and grade arrays from
 * string-array resources or from a saved database row, but only while gradevalues is null. The
 * adapter keeps each row's TextViews in arrays, so context-menu choices, routed through the
 * position field, update both the data and the visible row.
 */
package gap.and;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import cyb.satheesh.gpa.cgpa.r13.R;

import java.util.Arrays;

public class GPA extends Fragment implements View.OnClickListener {
	/**
	 * Static so newInstance can set them before the fragment exists; every GPA instance reads the
	 * same values, so the latest newInstance call wins.
	 */
	public static int dept = 0, sem = 0;
	/**
	 * Arrays indexed by list row; creditvalues is what is displayed and becomes "0" under a U
	 * grade, while tcreditvalues keeps the chosen credit and is what FinalResult receives.
	 */
	private static String department, id, subjectvalues[], creditvalues[],gradevalues[];
	/**
	 * True when opened with a saved record id; data is then read from the database and the id is
	 * passed on to the result screen.
	 */
	private static boolean edit=false;
	private Button calc_btn;
	/**
	 * Each row's views, stored at the row's index by getView so menu handlers can rewrite the
	 * visible text.
	 */
	private  TextView cre_text[], sub_text[], text_grade[];
	/**
	 * Row that last opened a context menu; click listeners set it before showing the menu so both
	 * menu callbacks know which entry to change.
	 */
	private int position = 0;
	/**
	 * Set for a department index outside 0 to 9, where subject names and credits are entered
	 * freely.
	 */
	private static boolean other=false;
	private static String tcreditvalues[];
	
    /**
     * Elective resource ids of the current department, indexed by the Roman numeral in an
     * "Elective" subject name.
     */
    private Integer elective[];
	/**
	 * Each department array is indexed by sem, so sem must be 0 to 7; the arrays ending in "e"
	 * hold that department's elective groups.
	 */
	private Integer[] it = { R.array.sem1, R.array.itsem2, R.array.itsem3,
			R.array.itsem4, R.array.itsem5, R.array.itsem6, R.array.itsem7,
			R.array.itsem8 }, cse = { R.array.sem1, R.array.csesem2,
			R.array.csesem3, R.array.csesem4, R.array.csesem5, R.array.csesem6,
			R.array.csesem7, R.array.csesem8 }, aero = { R.array.sem1,
			R.array.aerosem2, R.array.aerosem3, R.array.aerosem4,
			R.array.aerosem5, R.array.aerosem6, R.array.aerosem7,
			R.array.aerosem8 }, mech = { R.array.sem1, R.array.mechsem2,
			R.array.mechsem3, R.array.mechsem4, R.array.mechsem5,
			R.array.mechsem6, R.array.mechsem7, R.array.mechsem8 }, auto = {
			R.array.sem1, R.array.autosem2, R.array.autosem3, R.array.autosem4,
			R.array.autosem5, R.array.autosem6, R.array.autosem7,
			R.array.autosem8 }, ece = { R.array.sem1, R.array.ecesem2,
			R.array.ecesem3, R.array.ecesem4, R.array.ecesem5, R.array.ecesem6,
			R.array.ecesem7, R.array.ecesem8 }, eee = { R.array.sem1,
			R.array.eeesem2, R.array.eeesem3, R.array.eeesem4, R.array.eeesem5,
			R.array.eeesem6, R.array.eeesem7, R.array.eeesem8 }, eai = {
			R.array.sem1, R.array.eaisem2, R.array.eaisem3, R.array.eaisem4,
			R.array.eaisem5, R.array.eaisem6, R.array.eaisem7,
			R.array.eaisem8 }, civil = { R.array.sem1, R.array.civilsem2,
			R.array.civilsem3, R.array.civilsem4, R.array.civilsem5,
			R.array.civilsem6, R.array.civilsem7, R.array.civilsem8 }, mecha = {
			R.array.sem1, R.array.mechasem2, R.array.mechasem3,
			R.array.mechasem4, R.array.mechasem5, R.array.mechasem6,
			R.array.mechasem7, R.array.mechasem8 }, ite = { R.array.itsem9,
			R.array.itsem10, R.array.itsem11, R.array.itsem12, R.array.itsem13, },
			csee = { R.array.csesem9, R.array.csesem10, R.array.csesem11,
					R.array.csesem12, R.array.csesem13 },
			aeroe = { R.array.aerosem9, R.array.aerosem10, R.array.aerosem11,
					R.array.aerosem12, },
			meche = { R.array.mechsem9, R.array.mechsem10, R.array.mechsem11,
					R.array.mechsem12, R.array.mechsem13 },
			autoe = { R.array.autosem9, R.array.autosem10, R.array.autosem11,
					R.array.autosem12 },
			ecee = { R.array.ecesem9, R.array.ecesem10, R.array.ecesem11,
					R.array.ecesem12, R.array.ecesem13, R.array.ecesem14 },
			eeee = { R.array.eeesem9, R.array.eeesem10, R.array.eeesem11,
					R.array.eeesem12, R.array.eeesem13 },
			eaie = { R.array.eaisem9, R.array.eaisem10, R.array.eaisem11,
					R.array.eaisem12 },
			civile = { R.array.civilsem9, R.array.civilsem10,
					R.array.civilsem11, R.array.civilsem12, R.array.civilsem13 },
			mechae = { R.array.mechasem9, R.array.mechasem10,
					R.array.mechasem11, R.array.mechasem12, R.array.mechasem13 };

	/**
	 * Clearing gradevalues makes the next onCreateView rebuild the arrays from resources, and
	 * clearing edit stops a fresh result from reusing an old record id.
	 */
	public static GPA newInstance(int a_sem, int a_dept) {
		GPA fragment = new GPA();
		sem = a_sem;
		dept = a_dept;
		gradevalues=null;
		edit=false;
		return fragment;
	}
	/**
	 * The id selects the database row, matched on column sno, whose grade columns are loaded.
	 */
	public static GPA newInstance(int a_sem, int a_dept,String a_id) {
		GPA fragment = new GPA();
		sem = a_sem;
		dept = a_dept;
		id=a_id;
		edit=true;
		gradevalues=null;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The up arrow is enabled only when the fragment is hosted in the second container.
		if(MainActivity.container==R.id.container2)
		MainActivity.actionBar.setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_gpa, container, false);
		String temp[];
		other=false;
		// dept selects the department name, elective groups and semester resource; any other value
		// switches to free-entry mode with no resource.
		switch (dept) {
		case 0:
			department = "Information Technology";
			elective=ite;
			temp = getResources().getStringArray(it[sem]);
			break;
		case 1:
			department = "Computer and Science";
			elective=csee;
			temp = getResources().getStringArray(cse[sem]);
			break;
		case 2:
			department = "Mechanical";
			elective=meche;
			temp = getResources().getStringArray(mech[sem]);
			break;
		case 3:
			department = "Civil";
			elective=civile;
			temp = getResources().getStringArray(civil[sem]);
			break;
		case 4:
			department = "Aeronautical";
			elective=aeroe;
			temp = getResources().getStringArray(aero[sem]);
			break;
		case 5:
			department = "EEE";
			elective=eeee;
			temp = getResources().getStringArray(eee[sem]);
			break;
		case 6:
			department = "ECE";
			elective=ecee;
			temp = getResources().getStringArray(ece[sem]);
			break;
		case 7:
			department = "E&I";
			elective=eaie;
			temp = getResources().getStringArray(eai[sem]);
			break;
		case 8:
			department = "Mechatronics";
			elective=mechae;
			temp = getResources().getStringArray(mecha[sem]);
			break;
		case 9:
			department = "Automobile";
			elective=autoe;
			temp = getResources().getStringArray(auto[sem]);
			break;
		default:
			department = "Other";
			other=true;
			temp = null;
			elective=null;
		}
		
		// The arrays are built only on the first view after newInstance; a view rebuilt later, for
		// example on returning from the result screen, keeps the user's choices.
		if(gradevalues==null){
			if(edit){
				househelper househ=new househelper(getActivity());
				SQLiteDatabase housedb=househ.getWritableDatabase();
				String dbselection="sno LIKE ?";
				String dbselcarg[]={id};
		    	Cursor cursor=housedb.query("results", null, dbselection, dbselcarg,null,null, null);
		    	cursor.moveToFirst();
		    	int length=0;
		    	// Counts the leading non-empty columns g1 to g15. With g1 and g2 filled and g3
		    	// empty, length stops at 3 and the decrement gives 2; if all fifteen are filled,
		    	// length stops at 16 and becomes 15.
		    	do{
		    		++length;
		    	}while(length!=16&&!cursor.getString(cursor.getColumnIndexOrThrow("g"+length)).equals(""));
		    	--length;
		    	subjectvalues = new String[length];
		    	creditvalues = new String[length];
		    	gradevalues = new String[length];
		    	tcreditvalues=new String[length];
		    	cre_text = new TextView[length];
		    	sub_text= new TextView[length];
		    	text_grade= new TextView[length];
				for(int i=0;i<length;i++){
					// stored as grade letter, credit digit, then subject name
					String stemp=cursor.getString(cursor.getColumnIndexOrThrow("g"+(i+1)));
					// For a stored value "A3Maths" this gives grade "A", credit "3" and subject
					// "Maths", which assumes a one-character credit.
					subjectvalues[i]=stemp.substring(2,stemp.length() );
					gradevalues[i]=stemp.substring(0,1);
					creditvalues[i]=stemp.substring(1,2);
					tcreditvalues[i]=creditvalues[i];
				}
				cursor.close();
				househ.close();
			}
			else{
				int length;
			// The resource array holds the count first, then subject and credit pairs:
			// {"2","Maths","4","Physics","3"} yields two rows.
			if (temp != null)
				length = Integer.parseInt(temp[0]);
			else
				length = 15;
			subjectvalues = new String[length];
	    	creditvalues = new String[length];
	    	gradevalues = new String[length];
	    	tcreditvalues=new String[length];
			if (temp != null) {
				int j = 1;
				for (int i = 0; i < length; i++) {
					subjectvalues[i] = temp[j++];
					creditvalues[i] = temp[j++];
					tcreditvalues[i]=creditvalues[i];
				}
			} else
				for (int i = 0; i < length; i++) {
					// Free-entry rows start with credit "0", which the calc button treats as the
					// end of the entered subjects.
					subjectvalues[i] = "Subject - " + (i + 1);
					creditvalues[i] = "0";
					tcreditvalues[i]=creditvalues[i];
				}
			for (int i = 0; i < subjectvalues.length; i++){
				// Every row starts with grade S until the user picks another.
				gradevalues[i]="S";
			}
			}
		}
		
		
		myAdapter listadp = new myAdapter(getActivity(), R.layout.listlayout_gpa,
				subjectvalues);
		calc_btn = (Button) v.findViewById(R.id.calc_btn);
		ListView listv = (ListView) v.findViewById(R.id.listviewgpa);
		listv.setAdapter(listadp);
		calc_btn.setOnClickListener(this);
		// An ad request is made each time the view is created.
		AdView adView = (AdView)v.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
		return v;
	}
	/**
	 * Builds one row per subject and wires the taps that open the grade, credit and elective
	 * menus.
	 */
	public class myAdapter extends ArrayAdapter<String>{
		int layout;
		public myAdapter(Context context, int resource, String[] objects) {
			super(context, resource, objects);
			layout=resource;
			// Resizes the shared TextView arrays to the current subject count before any row is
			// drawn.
			int length =subjectvalues.length;
			cre_text = new TextView[length];
			sub_text= new TextView[length];
			text_grade= new TextView[length];
		}
		@Override
		public View getView(final int position,  View convertView, ViewGroup parent) {
			// A new row is inflated on every call without reusing convertView, and its views
			// replace the stored ones at this position.
			LayoutInflater inflat = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row;
			if(!other){
				 row= inflat.inflate(layout,parent,false);
			}
			else{
				row= inflat.inflate(R.layout.listlayout_gpam,parent,false);
			}
			sub_text[position] = (TextView)row.findViewById(R.id.list_text);
			sub_text[position].setSelectAllOnFocus(true);
			cre_text[position] = (TextView)row.findViewById(R.id.list_credit);
			text_grade[position] = (TextView)row.findViewById(R.id.text_grade);
			// Rows named with "Elective" open the elective menu when their name is tapped.
			if (!subjectvalues[position].contains("Elective")) {
				cre_text[position].setText(creditvalues[position]);
			}else
				sub_text[position].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						GPA.this.position = position;
						GPA.this
								.registerForContextMenu(v);
						v.showContextMenu();
					}

				});
			// In free-entry mode a credit tap opens the 0 to 6 menu, and typed names are written
			// straight back into subjectvalues.
			if(other){
				cre_text[position].setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						GPA.this.position = position;
						GPA.this.registerForContextMenu(v);
						v.showContextMenu();
					}
				});
				sub_text[position].addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void afterTextChanged(Editable s) {
						subjectvalues[position] = s.toString();
					}
				});
			}
			// The grade menu is available on every row.
			text_grade[position]
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							GPA.this.position = position;
							GPA.this.registerForContextMenu(v);
							v.showContextMenu();
						}

					});
			// Texts are set from the arrays, so a row drawn again after scrolling shows the
			// current choices.
			text_grade[position].setText(gradevalues[position]);
			sub_text[position].setText(subjectvalues[position]);
			cre_text[position].setText(creditvalues[position]);
			return row;
		}
		
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calc_btn:
			boolean error=false;
			if(other){
				int i=0;
				// Counts the rows before the first credit "0". Credits 4, 3, 0, ... give i = 2, so
				// all three passed arrays are cut to two rows; a first credit of 0 gives an error
				// toast instead.
				for(String a:tcreditvalues)
				{	
					if(a.equals("0"))
						break;
					++i;
				}
				if(i!=0){
				subjectvalues=Arrays.copyOf(subjectvalues, i);
				tcreditvalues=Arrays.copyOf(tcreditvalues, i);
				gradevalues=Arrays.copyOf(gradevalues, i);
				}
				else{
					error=true;
					Toast.makeText(getActivity(), "Set credit at least for one subject." , Toast.LENGTH_LONG).show();
				}
			}
			// A subject still starting with "Elective" means no elective was chosen, so the result
			// screen is not opened.
			for(String i:subjectvalues){
				if(i.startsWith("Elective")){
					error=true;
					Toast.makeText(getActivity(), "Click on Elective Subject and Choose your elective subject" , Toast.LENGTH_LONG).show();
					break;
				}
			}
			if(!error){
			// A new calculation passes false, while an edit passes the record id so the result
			// screen can update that record.
			if(!edit){
				getActivity().getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,R.anim.slide_in, R.anim.slide_out)
				.replace(MainActivity.container, FinalResult.newInstance(subjectvalues,tcreditvalues,gradevalues, department,dept,sem,false))
				.addToBackStack("Result").commit();
			}
			else
				getActivity().getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,R.anim.slide_in, R.anim.slide_out)
			.replace(MainActivity.container, FinalResult.newInstance(subjectvalues,tcreditvalues,gradevalues, department,dept,sem,id))
			.addToBackStack("Result").commit();
		}	
			break;
		}
	}

	/**
	 * Menu groups tell the handlers apart: 0 holds grades, 2 holds credits and 1 holds electives,
	 * with the item id equal to its index.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.text_grade) {
			menu.add(0, 0, 0, "S");
			menu.add(0, 1, 0, "A");
			menu.add(0, 2, 0, "B");
			menu.add(0, 3, 0, "C");
			menu.add(0, 4, 0, "D");
			menu.add(0, 5, 0, "E");
			menu.add(0, 6, 0, "U");
		} else if (v.getId() == R.id.list_credit) {
			menu.add(2, 0, 0, "0");
			menu.add(2, 1, 0, "1");
			menu.add(2, 2, 0, "2");
			menu.add(2, 3, 0, "3");
			menu.add(2, 4, 0, "4");
			menu.add(2, 5, 0, "5");
			menu.add(2, 6, 0, "6");
		} else {
			
			// Takes the text after the first space as a Roman numeral: "Elective II" gives "II",
			// value 1, and so elective[1]. That array uses the count-then-pairs format, and each
			// item title is "name-credit".
			String romanLetter = subjectvalues[position].substring(
					(subjectvalues[position].indexOf(" ") + 1),
					subjectvalues[position].length());
			int value = -1;
			if (romanLetter.equals("I"))
				value = 0;
			else if (romanLetter.equals("II"))
				value = 1;
			else if (romanLetter.equals("III"))
				value = 2;
			else if (romanLetter.equals("IV"))
				value = 3;
			else if (romanLetter.equals("V"))
				value = 4;
			else if (romanLetter.equals("VI"))
				value = 5;
			String temp[] = getResources().getStringArray(elective[value]);
			int length = Integer.parseInt(temp[0]);
			int j = 1;
			for (int i = 0; i < length; i++) {
				menu.add(1, i, 0,temp[j++] + "-" + temp[j++]);
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Applies the picked item to the row in position, choosing the branch by menu group.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getGroupId() == 0) {
			// A U grade shows credit 0 and any other grade restores the saved credit: with credit
			// 4, picking U shows 0 and picking A afterwards shows 4 again.
			gradevalues[position] = item.getTitle().toString();
			if (gradevalues[position].contains("U")) {
				creditvalues[position] = "0";
			}else{
				creditvalues[position]=tcreditvalues[position];
			}
			cre_text[position].setText(creditvalues[position]);
			text_grade[position].setText(gradevalues[position]);

		} else if (item.getGroupId() == 2) {
			// The picked credit is saved in both arrays, but a row graded U still shows 0.
			creditvalues[position] = item.getTitle().toString();
			tcreditvalues[position]=creditvalues[position];
			cre_text[position].setText(creditvalues[position]);
			if (gradevalues[position].contains("U")) {
				creditvalues[position] = "0";
			}
			cre_text[position].setText(creditvalues[position]);
		} else {
			// A title "Data Mining-3" gives credit "3" and subject "Data Mining", which assumes a
			// one-digit credit after a one-character separator; the click listener is then removed
			// so the row stops opening the elective menu.
			final String temp = item.getTitle().toString();
			creditvalues[position] = temp.substring(
					temp.length() - 1, temp.length());
			tcreditvalues[position]=creditvalues[position];
			cre_text[position].setText(creditvalues[position]);
			subjectvalues[position] = temp.substring(0, temp.length() - 2 );
			sub_text[position].setText(subjectvalues[position]);
			sub_text[position].setOnClickListener(null);
			if (gradevalues[position].contains("U")) {
				creditvalues[position] = "0";
				cre_text[position].setText(creditvalues[position]);
			}
			
		}
		return super.onContextItemSelected(item);
	}
}
