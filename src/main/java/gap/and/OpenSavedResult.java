/*
 * Loads one row of the "results" table by its sno, splits each filled grade column into grade,
 * credit and subject name, and shows them in a list with the department, the 1-based semester, the
 * stored total credit and goc/tc as the GPA. The id travels from newInstance through the fragment
 * arguments into db_id, and onCreateView fills the three parallel arrays that the adapter, the
 * mail link and the HTML export all read later. onClick routes four buttons: mail builds a GET
 * link and runs send on a worker thread, which reports back through the saved activity and cancels
 * pd; edit opens GPA for the same row; print writes an HTML file; delete removes the row after a
 * confirmation. The writable database opened in onCreateView stays in use until onDestroyView
 * closes its helper.
 */
package gap.and;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import cyb.satheesh.gpa.cgpa.r13.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * Shows one saved row of the "results" table, lets the user delete it, edit it, send it by mail,
 * or export it as HTML.
 */
public class OpenSavedResult extends Fragment implements View.OnClickListener{
    
    private TextView dept;
    private TextView sem;
    private TextView tc;
    private TextView oc;
    private Button save_btn;
    private Button edit_btn;
    private Button mail_btn;
    private ListView list;
    private int totalcredit=0;
    private int obtainedcredit=0;
    private househelper househ;
    private SQLiteDatabase housedb;
    private int db_id=0;
    private String link;
    private String status;
    private ProgressDialog pd;
    private String[] gradevalues;
    private String[] subjectvalues;
    private String[] creditvalues;
    private int deptno;
    private String department;
    private float gpa;
    private int semester;
    private String[] tempgradevalues;
    // The activity the mail was sent from; the fragment may be detached before the answer comes.
    private Activity activity;

    /**
     * Keeps the row id in the arguments bundle, which the framework keeps when it recreates the
     * fragment; onCreate reads it back into db_id.
     */
    public static OpenSavedResult newInstance(int id) {
	OpenSavedResult fragment = new OpenSavedResult();
	Bundle args = new Bundle();
	args.putInt("db_id", id);
	fragment.setArguments(args);
	return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the id
     * comes only from the arguments.
     */
    public OpenSavedResult() {
    }
    @Override
	    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Without arguments db_id stays 0, so the query below looks for the sno "0".
	if(getArguments()!=null){
	    db_id = getArguments().getInt("db_id");
	}
	if(MainActivity.container==R.id.container2){
	    MainActivity.actionBar.setDisplayHomeAsUpEnabled(true);
	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View v =inflater.inflate(R.layout.fragment_final_result, container,false);
	edit_btn=(Button)v.findViewById(R.id.edit_btn);
	save_btn=(Button)v.findViewById(R.id.save_btn);
	mail_btn=(Button)v.findViewById(R.id.mail_btn);
	save_btn.setText("Delete");
	
	 list=(ListView)v.findViewById(R.id.listviewresult);
        dept=(TextView)v.findViewById(R.id.dept);
        sem=(TextView)v.findViewById(R.id.sem);
        tc=(TextView)v.findViewById(R.id.totalcredit);
        oc=(TextView)v.findViewById(R.id.tgpa);

            //reading from sqlite & displaying
                 
                 //Data from database
        	househ=new househelper(getActivity());
        	// The handle is kept in housedb rather than closed here, because the delete dialog in
        	// onClick runs on it later.
        	housedb=househ.getWritableDatabase();
        	
        		//restoring result from database
        	    	String[] project={"sno","semester","dept","tc","goc","g1","g2","g3","g4","g5","g6","g7","g8","g9","g10","g11","g12","g13","g14","g15"};
        	    	// The id is passed as digit text with no % or _ in it, so LIKE here matches
        	    	// only that sno.
        	    	String dbselection="sno LIKE ?";
        	    	String[] dbselcarg={Integer.toString(db_id)};
        	    	Cursor c=housedb.query("results",project,dbselection,dbselcarg, null, null, null);
        	    	// A row with this sno must exist; every read below assumes the cursor stands
        	    	// on it.
        	    	c.moveToFirst();
        	    		deptno=0;
			// Text in dept that is not a number falls back to 0, which the switch below turns into
			// the first department name.
			try{
			    deptno=Integer.parseInt(c.getString(c.getColumnIndexOrThrow("dept")));
			 }catch(NumberFormatException n){
		        	deptno=0;
		        }
        	    		// The semester is stored 0-based; every place that shows or sends it adds
        	    		// 1.
        	    		semester=c.getInt(c.getColumnIndexOrThrow("semester"));
        	    		        	    	
        	    		// tc and goc must hold integer text. A NumberFormatException here is not
        	    		// caught. The stored tc already leaves out the credits of U subjects.
        	    		totalcredit=Integer.parseInt(c.getString(c.getColumnIndexOrThrow("tc")));
        	    		obtainedcredit=Integer.parseInt(c.getString(c.getColumnIndexOrThrow("goc")));
        	    		
        	    		//counting the filled grade columns
        	    		int i=0;
        	    		// Counting stops at the first empty column or after 15, so grades must be
        	    		// packed from g1 without gaps. Example: g1 to g6 filled and g7 empty gives
        	    		// i = 6, and g8 onward is never read.
        	    		while(i<15 && !c.getString(c.getColumnIndexOrThrow("g"+(i+1))).equals("")){
        	    			i++;
        	    		}
						Log.e("gpa",""+i);
						// Index i of all three arrays belongs to column g(i+1).
						gradevalues=new String[i];
						subjectvalues=new String[i];
						creditvalues=new String[i];
						
        	    		//each column holds grade, credit and subject name in one string
        	    		i=0;
        	    		while(i<gradevalues.length){
        	    			gradevalues[i]=c.getString(c.getColumnIndexOrThrow("g"+(i+1)));
        	    			// The first character is the grade, the second the credit (one digit
        	    			// only), the rest the subject. Example: a stored "S4Physics" gives
        	    			// grade "S", credit "4", subject "Physics". A value shorter than two
        	    			// characters makes substring throw.
        	    			subjectvalues[i]=gradevalues[i].substring(2,gradevalues[i].length());
        	    			creditvalues[i]=gradevalues[i].substring(1,2);
        	    			// The grade is cut last because the two lines above still need the
        	    			// full string held in gradevalues[i].
        	    			gradevalues[i]=gradevalues[i].substring(0,1);
        	    			i++;
        	    		}
        	    		c.close();
        	    		
        	    		//computing and displaying gpa and department
        	    		switch(deptno){
        	    		case 0:department="Information Technology";break;
        	    		case 1:department="Computer and Science";break;
        	    		case 2:department="Mechanical";break;
        	    		case 3:department="Civil";break;
        	    		case 4:department="Aeronautical";break;
        	    		case 5:department="EEE";break;
        	    		case 6:department="ECE";break;
        	    		case 7:department="E&I";break;
        	    		case 8:department="Mechatronics";break;
        	    		case 9:department="Automobile";break;
        	    		default:department="Other";break;
        	    		}
        	    		// Float division of the two stored integers. Example: goc 180 and tc 22
        	    		// give 8.1818…, which "#.##" shows as 8.18. A tc of 0 gives Infinity, or
        	    		// NaN when goc is also 0.
        	    		gpa=(float)obtainedcredit/totalcredit;
        	    		DecimalFormat df =new DecimalFormat("#.##");
        	    		//displaying data in list
        	    		list.setAdapter(new myAdapter(getActivity(),R.layout.listlayout_result,subjectvalues));
        	    		save_btn.setOnClickListener(this);
        	    		mail_btn.setOnClickListener(this);
        	    		edit_btn.setOnClickListener(this);
        	    		v.findViewById(R.id.print_btn).setOnClickListener(this);
        	    		sem.setText(Integer.toString(semester+1));
        	    		dept.setText(department);
        	    		// Shows the stored total, which leaves out the U credits.
        	    		tc.setText(Integer.toString(totalcredit));
        	    		oc.setText(df.format(gpa));
        	    		
        	 //Displaying Ads
    			AdView adView = (AdView)v.findViewById(R.id.adView);
    			AdRequest adRequest = new AdRequest.Builder().build();
    			adView.loadAd(adRequest);
    			
        	    		return v;
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();
	// Closing the helper ends the use of housedb, so no database call may follow once the view is
	// gone.
	househ.close();
	// A progress dialog still shown would outlive its activity; the send's cancel then finds it closed.
	if(pd!=null) pd.dismiss();
    }
        
	    @Override
	    public void onClick(View v) {
		switch(v.getId()){
	        case R.id.mail_btn:
	        	//Creating dialog for sending mail
	        	final AlertDialog diag=new AlertDialog.Builder(getActivity()).create();
	        	//taking layout from xml and getting components of the dialog
	        	LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	final View view = li.inflate(R.layout.layout_email, null);
	        	final EditText txt_mail=(EditText)view.findViewById(R.id.txt_email);
	        	final EditText txt_name=(EditText)view.findViewById(R.id.txt_name);
	        	
	        	// Not cancelable, so only the Send and Cancel buttons close the dialog.
	        	diag.setCancelable(false);
	        	diag.setTitle("Email");
	        	diag.setView(view);
	        	diag.setButton(AlertDialog.BUTTON_NEUTRAL, "Send", new DialogInterface.OnClickListener() {
	        	    public void onClick(DialogInterface dialog, 
	        		    int which) {
	        		//posting the data when user clicks send in dialog
	        		if(txt_mail.getText().toString().contains(".") && txt_mail.getText().toString().contains("@")){
	        		    Log.e("gpa",txt_mail.getText()+":"+txt_name.getText());
	        		   //creating a progressdialog
	        		    pd=new ProgressDialog(getActivity());
	        		    pd.setIndeterminate(true);
	        		    pd.setMessage("Sending...");
	        		    pd.setCancelable(false);
	        		    pd.show();
	        	    //Creating link
	        		link="http://www.gradecalc.example/email/phpm/test.php?";
	        		// Every value is URL-encoded. Semester is sent 1-based, and tc is the stored
	        		// total, which leaves out the U credits.
	        		link+="to="+URLEncoder.encode(txt_mail.getText().toString())+"&dep="+URLEncoder.encode(department)+"&sem="+(semester+1)+"&tc="+totalcredit;
	        		int i=0;
	        		// One triple per subject, numbered from 0: sub0, g0, c0, then sub1, g1, c1 and
	        		// so on.
	        		while(i<subjectvalues.length){
	        		    link+="&sub"+i+"="+URLEncoder.encode(subjectvalues[i])+"&g"+i+"="+URLEncoder.encode(gradevalues[i])+"&c"+i+"="+URLEncoder.encode(creditvalues[i]);
	        		    i++;
	        		}
	        		
	        		// send blocks on network I/O, which Android does not allow on the main thread,
	        		// so it runs on its own thread and reads link when run starts.
	        		Thread t=new Thread(new Runnable() {
	        			
				    @Override
				    public void run() {
					send(link);
				    }
				});
	        		// Taken before the thread starts so send can post to the UI thread even if
	        		// getActivity later returns null.
	        		activity=getActivity();
	        		t.start();
	        		}else{
	        		    Toast.makeText(getActivity(), "Check your mail address",	Toast.LENGTH_LONG).show();
	        		}
	        	    }
	        	});
	        	diag.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
	        	    public void onClick(DialogInterface dialog, 
	        		    int which) {
	        		diag.cancel();
	        	    }
	        	});
	        	diag.show();
	        	break;
	        // Replaces the shared container with GPA built from this row's semester, department
	        // code and id as text; the back-stack entry lets back return here.
	        case R.id.edit_btn:
	        	//editing the result
	        	    	getActivity().getSupportFragmentManager().beginTransaction()
		.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out)
		.replace(MainActivity.container, GPA.newInstance(semester,deptno,Integer.toString(db_id)))
		.addToBackStack("EDIT").commit();
			break;
	        case R.id.print_btn:
	        	// The returned string is not used; only the file-writing branch matters here.
	        	savetofile(false);
	        	break;
            case R.id.save_btn:
        	    final AlertDialog alert=new AlertDialog.Builder(getActivity()).create();
		    alert.setTitle("Delete");
		    alert.setMessage("Do you want to delete this record?");
		    alert.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			//Delete database	
			    	String[] selcarg={Integer.toString(db_id)};
			    	// delete returns the number of rows removed, so 0 means no row had this sno.
			    	int deleteid=housedb.delete("results", "sno LIKE ?",selcarg);
			    	Log.d("gpa","Database DeleteId:"+Long.toString(deleteid));
			    	if(deleteid>0){
			    		Toast.makeText(getActivity(),	"Deleted Successfully!", Toast.LENGTH_LONG).show();	
			    	}else{
			    		Toast.makeText(getActivity(),	"Error:Not Deleted!", Toast.LENGTH_LONG).show();
			    	}
			    	alert.cancel();
			    	// Popping the back stack leaves this screen whether or not the delete worked.
			    	getActivity().getSupportFragmentManager().popBackStack();
			}
		    	});
		    alert.setButton(AlertDialog.BUTTON_NEGATIVE, "No",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.cancel();
			}
		});
		    alert.show();
            	break;
            default:
        	break;
        		}
        	
	    }
	    
	    
	    /**
	     * Builds a fresh row on every call without reusing convertView, and takes every text from
	     * the outer arrays by position.
	     */
	    public class myAdapter extends ArrayAdapter<String>{

	    	int layout;
	    	
		public myAdapter(Context context, int layout, String[] values) {
			super(context, layout, values);
			this.layout=layout;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflat=(LayoutInflater)
			getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			
			View  row=inflat.inflate(layout, parent,false);
			TextView sub_text=(TextView)row.findViewById(R.id.list_text);
			TextView cre_text=(TextView)row.findViewById(R.id.list_credit);
			TextView grade=(TextView)row.findViewById(R.id.list_combo);
			sub_text.setText(subjectvalues[position]);
			// A "U" row shows credit 0, while creditvalues keeps the stored digit that the mail
			// link still sends.
			if((gradevalues[position]).equals("U"))cre_text.setText("0");
			else cre_text.setText(creditvalues[position]);
			grade.setText(gradevalues[position]);
			return row;
		}
	    }
	    
	    /**
	     * The HTML file is built and written only when isMail is false; both branches return the
	     * same fixed content string.
	     */
	    private String  savetofile(boolean isMail) {
	    	String content = "<b>Hi getActivity() is alex</b>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;HI alex";
	    	//taking head from assets
	    	if(!isMail){
	    		AssetManager am=getActivity().getAssets();
	    		String text = null;
	    		try {
	    			// The asset text goes in front of text2, which ends with the closing body and
	    			// html tags. If the read fails, text stays null and the concatenation below
	    			// starts the file with the word null.
	    			InputStream is = am.open("head");
	    			byte[] buffer = new byte[is.available()];
	    			is.read(buffer);
	    			is.close();
	    			text = new String(buffer);
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    		String text2="";
	    		text2+="<center><h1>Anna University Chennai</h1></center>";
	    		text2+="<strong>Department:"+department+"<br />Semester: "+Integer.toString(semester+1)+"<br />Total Credits: "+Integer.toString(totalcredit)+"</strong><br />";
	    		
	    		//creating table
	    		text2+="<table width=\"100%\" border=\"1\" cellpadding=\"1\">";
	    		text2+="<tr><th scope=\"col\">Subjects</th><th scope=\"col\">Grade</th><th scope=\"col\">Result</th></tr>";
	    		int i=0;
	    		while(i<subjectvalues.length){
	    			text2+="<tr>";
	    			text2+="<td>"+subjectvalues[i]+"</td>";
	    			text2+="<td>"+gradevalues[i]+"</td>";
	    			// The result column is FAIL only for grade "U" and PASS for every other grade.
	    			if(gradevalues[i].equals("U"))text2+="<td>FAIL</td>";
	    			else text2+="<td>PASS</td>";
	    			text2+="</tr>";
	    			i++;
	    		}
	    		text2+="</table><br/>";
	    		//end of table
	    		text2+="<p>Generated by <a href=\"http://www.gradecalc.example\">GradeCalc</a></p></body></html>";
	    		
	    		text2=text+text2;

    		String s=Environment.getExternalStorageState();
    	      // Writing goes ahead in every storage state except unmounted and removed; a state
    	      // that still blocks writing ends in the catch blocks below.
    	      if(!Environment.MEDIA_UNMOUNTED.equals(s) && !Environment.MEDIA_REMOVED.equals(s)){
    	    	  
    	    	  //finding a file name that is not taken yet
    	    	  File f= new File(Environment.getExternalStorageDirectory()+"/"+"gpa.html");
    	    	 Integer temp=1;
    		        while(f.exists()){
    		        	f=new File(Environment.getExternalStorageDirectory()+"/"+"gpa_"+temp.toString()+".html");
    		        	temp++;
    		        }
    		    final Uri file=Uri.fromFile(f);
    			
    		        // The dialog is built before writing but shown only after the write and close
    		        // succeed.
    		        final AlertDialog alert=new AlertDialog.Builder(getActivity()).create();
				alert.setTitle("Do you want to open?");
				alert.setMessage("File Saved to "+f.toString());
				alert.setButton(AlertDialog.BUTTON_POSITIVE, "Open",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i=new Intent(Intent.ACTION_VIEW);
						MimeTypeMap mime=MimeTypeMap.getSingleton();
						// The MIME type is looked up from the "html" extension so the chooser
						// offers apps that can show HTML.
						i.setDataAndType(file,mime.getMimeTypeFromExtension("html"));
						Intent chooser =Intent.createChooser(i, "Choose");
						startActivity(chooser);
						alert.cancel();
						// Both buttons finish the hosting activity after closing the dialog.
						getActivity().finish();
					}
				});
				alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alert.cancel();
						getActivity().finish();
					}
				});
    	    	  
    	    	  FileOutputStream outputStream;
    	    	  try {
			    // The finally closes the stream even when write fails; an IOException from write
			    // or close reaches the catch below.
			    outputStream = new FileOutputStream(f);
			    try {
				outputStream.write(text2.getBytes());
			    } finally {
				outputStream.close();
			    }
			    Toast.makeText(getActivity(), "Saved!", Toast.LENGTH_LONG).show();
			    alert.show();
			}catch (FileNotFoundException e) {
			    	e.printStackTrace();
			    	Toast.makeText(getActivity(), "Error:"+e.toString(), Toast.LENGTH_LONG).show();
			}catch (IOException e) {
			    Toast.makeText(getActivity(), "Error:"+e.toString(), Toast.LENGTH_LONG).show();
			}
    	      }else Toast.makeText(getActivity(), "Error:Can't able to access the sdcard!", Toast.LENGTH_LONG).show();
	    	}//isMail
		return content;
	    }
	    
	    /**
	     * Runs on the worker thread: a blocking GET whose first response line is the status.
	     * "sent" counts as success, null (an empty body) as a connection error, and any other text
	     * is shown as the error. Each of these posts a toast and cancels pd on the UI thread
	     * through activity.
	     */
	    public void send(String l){
		HttpURLConnection con=null;
		try{
		    //Creating url
		    URL url=new URL(l);
		    //opening connection
		    con=(HttpURLConnection) url.openConnection();
		    con.addRequestProperty("User-Agent", "Mozilla/5.0");
		    con.setRequestMethod("GET");
		    // Connect and read timeouts are set, 15000 ms each, which is 15 s.
		    con.setConnectTimeout(15000);
		    con.setReadTimeout(15000);
		    con.connect();
		    //receiving response
		    BufferedReader data=new BufferedReader(new InputStreamReader(con.getInputStream()));
		    // Only the first line of the body is read; anything after it is ignored.
		    status=data.readLine();
		    Log.e("gpa",String.valueOf(status));
		    if(status==null){
			    activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				    Toast.makeText(activity, "Connection Error!.Try Again", Toast.LENGTH_LONG).show();
				    pd.cancel();
				}
			    });
		    
		    }else 
			if(status.equals("sent")){
			    activity.runOnUiThread(new Runnable() {
			    
			    @Override
			    public void run() {
				    Toast.makeText(activity, "Mail Sent!", Toast.LENGTH_LONG).show();
				    pd.cancel();
			    	}
			    });
			}else{
			    //Possible error
			    activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				    Toast.makeText(activity, "Error:"+status+"\nTry Again", Toast.LENGTH_LONG).show();
				    pd.cancel();
				}
			    });
			}
		    data.close();
		}catch(MalformedURLException e){
		    e.printStackTrace();
		}catch(IOException e){
		    e.printStackTrace();
		    // Covers connect and read timeouts, and HTTP answers of 400 and above, for which
		    // getInputStream throws.
		    activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			    Toast.makeText(activity, "Connection Error!.Try Again", Toast.LENGTH_LONG).show();
			    pd.cancel();
			}
		    });
		}finally{
		    // Runs on every path, so the connection is released after both success and failure.
		    if(con!=null) con.disconnect();
		}
	    }
}
