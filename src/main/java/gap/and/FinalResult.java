/*
 * Shows one semester's grades with the credit total and GPA, and saves the result to a local
 * SQLite table. One factory method packs the subject, credit and grade arrays, the department and
 * the semester into the fragment arguments; the other does the same and also marks edit mode with
 * a row id. onCreate unpacks these into fields. onCreateView opens the database, sums credits and
 * grade points, shows the GPA and fills the list through the inner adapter, which reads the same
 * parallel arrays by position. The save button asks for an optional name, then inserts a new row
 * or updates the given one using the totals from the view.
 */
package gap.and;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import cyb.satheesh.gpa.cgpa.r13.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public class FinalResult extends Fragment implements View.OnClickListener{

	private String id;
	/**
	 * Read from the arguments, so each instance keeps whether it inserts or updates the row id.
	 */
	private boolean edit = false;

	/**
	 * Parallel arrays: index i of each describes the same subject, and each must be at least as
	 * long as subjectvalues.
	 */
	private String[] subjectvalues;
	private String[] creditvalues;
	private String[] gradevalues;
	private String department;
	private int semester,deptno;
	
	/**
	 * Totals over subjects not graded U, reset and refilled in onCreateView and later written by
	 * the save dialog.
	 */
	private int  totalcredit=0,obtainedcredit=0;
	private float gpa;
	
	private TextView dept,sem,tc,oc;
	private Button save_btn,mail_btn;
	private ListView list;
	
	private househelper househ;
	private SQLiteDatabase housedb;
	
	
	//Factory Method

	@SuppressWarnings("hiding")
	public static FinalResult newInstance(String[] a_subjectvalues,String[] a_creditvalues,String[] a_gradevalues,String a_dep,int a_depno,int a_sem,boolean a_other) {
		// Creates a fresh result whose save inserts a new row.
		FinalResult fragment = new FinalResult();
		Bundle args = new Bundle();
		args.putStringArray("subjectvalues",a_subjectvalues);
		args.putStringArray("creditvalues",a_creditvalues);
		args.putStringArray("gradevalues",a_gradevalues);
		args.putString("dep", a_dep);
		args.putInt("deptno", a_depno);
		args.putInt("sem", a_sem);
		args.putBoolean("other",a_other);
		args.putBoolean("edit", false);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressWarnings("hiding")
	public static FinalResult newInstance(String[] a_subjectvalues,String[] a_creditvalues,String[] a_gradevalues,String a_dep,int a_depno,int a_sem,String a_id) {
		// Creates a result whose save updates the row whose sno matches a_id.
		FinalResult fragment = new FinalResult();
		Bundle args = new Bundle();
		args.putStringArray("subjectvalues",a_subjectvalues);
		args.putStringArray("creditvalues",a_creditvalues);
		args.putStringArray("gradevalues",a_gradevalues);
		args.putString("dep", a_dep);
		args.putInt("deptno", a_depno);
		args.putInt("sem", a_sem);
		args.putBoolean("edit", true);
		args.putString("id", a_id);
		fragment.setArguments(args);
		return fragment;
	}

	public FinalResult() {	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			subjectvalues = getArguments().getStringArray("subjectvalues");
			creditvalues = getArguments().getStringArray("creditvalues");
			gradevalues = getArguments().getStringArray("gradevalues");
			department = getArguments().getString("dep");
			semester = getArguments().getInt("sem",0);
			deptno = getArguments().getInt("deptno",0);
			edit = getArguments().getBoolean("edit");
			id = getArguments().getString("id");
		}
		// Up navigation is turned on only when the shared container is container2.
		if(MainActivity.container == R.id.container2)
			MainActivity.actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_final_result, container, false);

		//Initialise Database
		househ = new househelper(getActivity());
		// The helper opened here is closed in onDestroyView, so each created view opens and closes
		// its own helper.
		housedb = househ.getWritableDatabase();

		//Initialise Elements
		save_btn = (Button) v.findViewById(R.id.save_btn);
		mail_btn = (Button) v.findViewById(R.id.mail_btn);
		list = (ListView) v.findViewById(R.id.listviewresult);
		dept= (TextView) v.findViewById(R.id.dept);
		sem = (TextView) v.findViewById(R.id.sem);
		tc = (TextView) v.findViewById(R.id.totalcredit);
		oc= (TextView) v.findViewById(R.id.tgpa);
		Button edit_btn=(Button) v.findViewById(R.id.edit_btn);
		edit_btn.setVisibility(View.GONE);
		v.findViewById(R.id.print_btn).setVisibility(View.GONE);
		// Calculate, from zero each time the view is made
		totalcredit=0;
		obtainedcredit=0;
		// Worked case: a 4-credit S and a 3-credit B give totalcredit 7 and obtainedcredit 40 + 24
		// = 64. A U subject adds to neither sum.
		for(int i =0;i<(subjectvalues.length);i++)
			if (gradevalues[i].equals("U")==false) {
				int temp;
				temp = Integer.parseInt(creditvalues[i]);
				totalcredit += temp;
				obtainedcredit += gradetono(gradevalues[i]) * temp;
			}
		
		// The cast makes this float division, so 64 / 7 gives 9.142..., which "#.##" shows as
		// 9.14. With no counted subject, both sums are 0 and the result is NaN.
		gpa = (float)obtainedcredit / totalcredit;
		DecimalFormat df= new DecimalFormat("#.##");
		Log.e("cyb",df.format(gpa));

		//Display
		sem.setText(Integer.toString(semester+1));
		dept.setText(department);
		tc.setText(Integer.toString(totalcredit));
		oc.setText(df.format(gpa));

		list.setAdapter(new myAdapter(getActivity(), R.layout.listlayout_result, subjectvalues));

		save_btn.setOnClickListener(this);
		mail_btn.setVisibility(View.GONE);
		
		//Advertise 
	    AdView adView = (AdView) v.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		    .build();
		adView.loadAd(adRequest);

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		househ.close();
	}

	/**
	 * Maps S to E onto 10 down to 5. U and any other string give 0.
	 */
	private int gradetono(String grade) {

		int gradevalue=0;

		if(grade.compareTo("S")==0)	gradevalue=10;
		if(grade.compareTo("A")==0)	gradevalue=9;
		if(grade.compareTo("B")==0)	gradevalue=8;
		if(grade.compareTo("C")==0)	gradevalue=7;
		if(grade.compareTo("D")==0)	gradevalue=6;
		if(grade.compareTo("E")==0)	gradevalue=5;
		if(grade.compareTo("U")==0)	gradevalue=0;

		return gradevalue;

	}

	public class myAdapter extends ArrayAdapter<String> {

		int layout;
		public myAdapter(Context context, int resource, String[] objects) {
			super(context, resource, objects);
			layout=resource;	
		}
		@Override  
		public View getView(int position, View convertView, ViewGroup parent)
		{	
			LayoutInflater inflat = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated for every position, and convertView is not reused.
			View row = inflat.inflate(layout, parent, false);
			TextView sub_text = (TextView) row.findViewById(R.id.list_text);
			TextView cre_text = (TextView) row.findViewById(R.id.list_credit);
			TextView grade = (TextView) row.findViewById(R.id.list_combo);
			grade.setText(gradevalues[position]);
			sub_text.setText(subjectvalues[position]);
			// Shows 0 credits for U, matching the totals, which skip U subjects.
			if(gradevalues[position].equals("U")) cre_text.setText("0"); 
			else cre_text.setText(creditvalues[position]);
			return row;

		}

	}

	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
		case R.id.save_btn:

			final EditText cusname = new EditText(getActivity());
			AlertDialog ar = new AlertDialog.Builder( getActivity()).create();  
			ar.setView(cusname);
			ar.setTitle("Name");
			ar.setMessage("Enter a name to save:(Optional)");  
			ar.setButton(AlertDialog.BUTTON_POSITIVE,"Ok",new DialogInterface.OnClickListener()
			{  
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Snapshot of the fields when Ok is pressed; the totals are the ones computed
					// in onCreateView.
					ContentValues va = new ContentValues();
					va.put("semester", semester);
					va.put("name", cusname.getText().toString());
					va.put("dept", Integer.toString(deptno));
					va.put("tc", Integer.toString(totalcredit));
					va.put("goc", Integer.toString(obtainedcredit));
					// The table holds fifteen subject columns, g1 to g15. Each filled slot is
					// grade, credit and subject joined with no separator, for example "A3Maths".
					// Unused slots get empty strings, and subjects past the fifteenth are not
					// stored.
					for(int i=0;i<15;i++){
						if(i<subjectvalues.length)
							va.put("g"+(i+1),gradevalues[i]+creditvalues[i]+subjectvalues[i]);
						else
							va.put("g"+(i+1), "");
					} 
					long insertid;
					if(edit==false){
						// Only new rows get a creation time, so an update keeps the original one.
						Calendar c = Calendar.getInstance(); 
						va.put("time", c.getTimeInMillis());
						insertid = housedb.insert( "results" , "sno" , va );
						
					}
					else{
						// update returns the number of rows changed, not an id, so the same
						// greater-than-zero check below covers both paths. insert returns -1 on
						// failure.
						insertid = housedb.update( "results", va, "sno LIKE ?", new String[]{ id } );
					}
					Log.e("org.example.gpacgpa", "Database InsertId:"+Long.toString(insertid));
					if(insertid > 0) Toast.makeText(getActivity(), "Saved Successfully!", Toast.LENGTH_LONG).show();
					else Toast.makeText(getActivity(), "Error:Not Saved!", Toast.LENGTH_LONG).show();

				}  
			});		
			// The dialog is shown without waiting, so the write happens later in the Ok callback.
			ar.show();

		case R.id.mail_btn:
			break;  
		}	

	}

}
