/*
 * Lists every row of the "results" table as its name plus the 1-based semester, and either only
 * opens rows or also lets the user tick rows for a CGPA run. The saved flag from newInstance
 * chooses the mode: true hides both CGPA buttons and the check boxes; false shows check boxes
 * whose state lives in checked, kept parallel to values and dbid by list position. Tapping a row
 * opens OpenSavedResult with that row's sno, the CGPA button passes the sno values of the ticked
 * rows to CGPA, and the other button opens MCGPA. onSaveInstanceState stores checked, and
 * onCreateView restores it after the defaults are set.
 */
package gap.and;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import cyb.satheesh.gpa.cgpa.r13.R;

public class SavedResult extends Fragment implements View.OnClickListener {
    
    private ListView list;
    private SQLiteDatabase housedb;
    private househelper househ;
    private int rows;
    private String[] values;
    private TextView heading;
    private Button cgpa_btn;
    private boolean[] checked;
    /**
     * A boxed Boolean that stays null without arguments, so unboxing it in onCreateView requires
     * creation through newInstance.
     */
    private Boolean saved;
    private int[] dbid;
    private Button mcgpa_btn;

    public static SavedResult newInstance(boolean isSaved) {
        SavedResult fragment = new SavedResult();
        Bundle args = new Bundle();
        args.putBoolean("saved", isSaved);
        fragment.setArguments(args);
        return fragment;
    }

    public SavedResult() {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            saved= getArguments().getBoolean("saved");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View v=inflater.inflate(R.layout.fragment_saved_result, container,false);
	list=(ListView)v.findViewById(R.id.listviewdisplay);
	cgpa_btn=(Button)v.findViewById(R.id.cgpa_btn);
	heading=(TextView)v.findViewById(R.id.saveddat_heading);
	mcgpa_btn=(Button)v.findViewById(R.id.mcgpa_btn);
	
	if(saved){
	    cgpa_btn.setVisibility(View.GONE);
	    mcgpa_btn.setVisibility(View.GONE);
	}else{
	   cgpa_btn.setEnabled(true);
	}
	 //restoring all data's from database
    	househ=new househelper(getActivity());
    	housedb=househ.getWritableDatabase();
    	String[] project={"sno","semester","name"};
    	Cursor c=housedb.query("results",project,null, null, null, null, null);
    	// The loop reads rows entries and moves the cursor forward after each one, so position i
    	// matches the i-th row returned.
    	c.moveToFirst();
    	rows=c.getCount();
    	if(rows>0){
    	values=new String[rows];
    	dbid=new int[rows];
    	checked=new boolean[rows];//Array for checking whether the data is selected or not
    	int i=0;
    	while(i<rows){
    	    int temp=c.getInt(c.getColumnIndexOrThrow("semester"));
    	    temp++;
    	    values[i]=c.getString(c.getColumnIndexOrThrow("name"))+" Semester "+Integer.toString(temp);
    	    // Every row starts ticked, so by default the CGPA run covers all saved results.
    	    checked[i]=true;
    	    dbid[i]=c.getInt(c.getColumnIndexOrThrow("sno"));
    	    i++;
    	    c.moveToNext();
    	}
    	// The restored array replaces the defaults only when the bundle holds one.
    	if((savedInstanceState !=null)&& (savedInstanceState.getBooleanArray("checked")!=null))checked=savedInstanceState.getBooleanArray("checked");
    	// A restored row that stays unticked fires no listener, so the button follows the selection here.
    	cgpa_btn.setEnabled(false);
    	for(boolean b:checked)if(b)cgpa_btn.setEnabled(true);
    	//Creating an adapter
    	myAdapter adapter=new myAdapter(getActivity(),R.layout.listlayout_display,values);
    	list.setAdapter(adapter);
    	
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	     @Override
    	     public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    		 // arg2 gives the position of the list
		 getActivity().getSupportFragmentManager().beginTransaction()
		.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out)
		.replace(MainActivity.container, OpenSavedResult.newInstance(dbid[arg2]))
		.addToBackStack("CGPA").commit();
    	     }
    	});
    	}else{heading.setText("No Result saved!");}
    	c.close();
    	// The database is read only once here, so the helper is closed right away.
    	househ.close();
    	
    	// In CGPA mode this heading replaces the one set above, except when there are no rows,
    	// where "No Result saved!" is set again and the button is turned off.
    	if(!saved){
    	    heading.setText("Calculate CGPA for selected semester:");
    	    if(rows==0){
    	    heading.setText("No Result saved!");
    	     cgpa_btn.setEnabled(false);
    	    }
    	}
    	cgpa_btn.setOnClickListener(this);
    	mcgpa_btn.setOnClickListener(this);
    	
    //Displaying Ads
      AdView adView = (AdView)v.findViewById(R.id.adView);
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
        	
	return v;
    }

    
    public class myAdapter extends ArrayAdapter<String>{

	 int layout;
	 public myAdapter(Context context, int layout, String[] values) {
	      super(context, layout, values);
	     this.layout=layout;
	    }
	 
	 /**
	  * Builds a new row for each call and reads the outer values field, the same array the adapter
	  * was given.
	  */
	 @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	 LayoutInflater inflat=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 	//Inflating the view
	   View row=inflat.inflate(layout,parent,false);
	   
	   //Linking layout components
	   TextView list_text=(TextView) row.findViewById(R.id.list_text);
	   list_text.setText(values[position]);
	   CheckBox checkbox=(CheckBox)row.findViewById(R.id.list_check);
	   if(!saved){
		   //setting event for checkbox
	   checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	          
	          @Override
	          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	           if(isChecked){
	         	  checked[position]=true;
	           }else{
	         	  checked[position]=false;
	           }
	           // Enables the button at the first ticked entry and stops; if none is ticked, the
	           // last pass leaves it off. Example: [false, true] turns it off at 0 and back on at
	           // 1.
	           for(int i=0;i<checked.length;i++){
	               if(checked[i]){
	                    cgpa_btn.setEnabled(true);
	                    break;
	               }else{
	         	    cgpa_btn.setEnabled(false);
	               }
	           }
	          }
	         });
	   // The listener is attached first, so ticking a new box here fires it once, writing the same
	   // value back and refreshing the button.
	   checkbox.setChecked(checked[position]);
	   }else{
	       checkbox.setVisibility(View.GONE);
	   }
	   return row;
	 }
    }

	   
	   @Override
	   public void onClick(View v) {
	       switch(v.getId()){
	       // Two passes: the first counts ticked rows, the second copies their sno values in list
	       // order. Example: checked [true, false, true] with dbid [4, 7, 9] gives temp [4, 9].
	       case R.id.cgpa_btn:
	    	    //Getting the values of dbid  of selected checkbox
	 		int i=0;
  		int j=0;
  		while(i<checked.length){
  		    if(checked[i])j++;
  		    i++;
  		}
  		int[] temp=new int[j];
  		i=0;
  		j=0;
  		while(i<checked.length){
  		   if(checked[i]){
  			temp[j]=dbid[i];
  			j++;
  		   }
  		   i++;
  		}
	    
		    	getActivity().getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out)
			.replace(MainActivity.container, CGPA.newInstance(temp))
			.addToBackStack("CGPA").commit();
	    break;
	    case R.id.mcgpa_btn:
		    	getActivity().getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out)
			.replace(MainActivity.container, MCGPA.newInstance())
			.addToBackStack("MCGPA").commit();
		    break;
	       default:break;
	       }
	   }
 
	   
	   @Override
	   public void onSaveInstanceState(Bundle outState) {
	       super.onSaveInstanceState(outState);
	       // Stores the tick states, or null when there were no rows, for the restore in
	       // onCreateView.
	       outState.putBooleanArray("checked", checked);
	   }

}
