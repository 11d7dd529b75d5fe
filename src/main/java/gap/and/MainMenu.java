/*
 * Runs the app's main menu as a fragment. Three buttons pass positions 0 to 2 to the host
 * activity, one opens the portal site in a browser, and one either logs in or syncs results,
 * depending on whether a user id is stored. Login state is kept in static fields and in private
 * shared preferences: onCreateView reads it and the Login thread writes it. Each network action
 * shows a progress dialog that cannot be dismissed and runs on its own thread. The thread records
 * a message in the static error string, where empty means success, then shows a toast and cancels
 * the dialog on the UI thread.
 */
package gap.and;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import cyb.satheesh.gpa.cgpa.r13.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles all five clickable views; the host activity, cast in onAttach, receives
 * the menu positions.
 */
public class MainMenu extends Fragment implements  View.OnClickListener{

	private TextView gap,saved,cgap,portal;
	private static TextView sync,txt;
	private onMenuItemPressed mListener;
	private LayoutInflater inflater;
	private ViewGroup container;
	/**
	 * Shared by Synct, Syncf and Login. Each thread resets it to "" when it starts, and its final
	 * UI callback picks the success or error toast from it.
	 */
	public static String error;
	private InterstitialAd interstitialAd;
		private String version;
		/**
		 * Replaced each time a sync or login starts. The thread's UI callback cancels whichever
		 * dialog this field holds at that moment.
		 */
		private ProgressDialog pd;
		/**
		 * The login dialog fills loginid and pass before Login starts. uid and uname come from
		 * preferences or from the login reply, and uid is sent with every sync request.
		 */
		public static String loginid="",pass="",uid="",uname="";
		private SharedPreferences data;
		private Intent i;
	   /**
	    * These views are static so the static change() can update them; they are set only in
	    * onCreateView, so change() needs that method to have run first.
	    */
	   private static TextView name;
	/**
	 * Chooses what the sync button does: the sync dialog when true, the login dialog when false.
	 */
	private static boolean loggedin=false;
	 private int adpromote;
	 public static MainMenu newInstance(){
		MainMenu fragment=new MainMenu();		
	    return fragment;
	 }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v= inflater.inflate(R.layout.fragment_main_menu, container, false);		
		this.inflater=inflater;
		this.container=container;
		name=(TextView)v.findViewById(R.id.uname);
		// The login test is whether the "uid" key is present in this preferences file.
		data=getActivity().getSharedPreferences("cyabpps", Context.MODE_PRIVATE);
		if(data.contains("uid")){
			Log.e("cyb", "Logged in");
			loggedin=true;
			uid=data.getString("uid", "");
			uname=data.getString("uname", "");
			// Once a user id is stored, "reg" is set, so the else branch below runs only while no
			// id exists and "reg" is still false.
			data.edit().putBoolean("reg", true).apply();
			Log.e("cyb", uid+":"+uname);
			name.setText("Welcome\n"+uname+"\n");
		}else if(!data.getBoolean("reg", false)){
			// Example: "lt" is missing, so t is 5; 5%5==0 and 5!=6, so 6 is stored. On the next
			// pass t is 6, 6%5 is 1, and nothing is written. A stored 10 would also be reset to 6.
			int t=data.getInt("lt", 5);
			if(t%5==0 && t!=6){
				data.edit().putInt("lt",6).commit();
			}
		}
		gap=(TextView)v.findViewById(R.id.gap);
		saved=(TextView)v.findViewById(R.id.saved);
		cgap=(TextView)v.findViewById(R.id.cgap);
		sync=(TextView)v.findViewById(R.id.sync);
		txt=(TextView)v.findViewById(R.id.txt_sync);
		portal=(TextView)v.findViewById(R.id.link);
		gap.setOnClickListener(this);
		cgap.setOnClickListener(this);
		saved.setOnClickListener(this);
		sync.setOnClickListener(this);
		portal.setOnClickListener(this);
		// Same view toggling as change(), minus the welcome text, which the login branch above
		// already set.
		if(loggedin){
			sync.setText(" Sync");
			txt.setVisibility(View.VISIBLE);
			name.setVisibility(View.VISIBLE);
		}else{
			sync.setText(" Login");
			txt.setVisibility(View.GONE);
			name.setVisibility(View.GONE);
		}
		AdView adView=(AdView) v.findViewById(R.id.adView);
		AdRequest adRequest=new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		return v;
	}
		
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here, when attached, with a
			// clearer message rather than at the first click.
			mListener =(onMenuItemPressed) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A progress dialog still shown would outlive its activity; the thread's cancel then finds it closed.
		if(pd!=null) pd.dismiss();
	}
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}	
	public interface onMenuItemPressed {	
		void onPressed(int position);
	}
	@Override
	public void onClick(final View v) {
		// gap maps to 0, cgap to 1 and saved to 2 for the host. The sync view opens the sync or
		// login dialog, and link opens the browser.
		switch (v.getId()) {
		case R.id.gap:
			mListener.onPressed(0);
			break;
		case R.id.cgap:			
			mListener.onPressed(1);
			break;
		case R.id.saved:
			mListener.onPressed(2);
			break;
		case R.id.sync:
			// When logged in, the positive button starts an upload (Synct) and the neutral button
			// starts a download (Syncf).
			if(loggedin){
				AlertDialog diag=new AlertDialog.Builder(getActivity()).create();
				diag.setTitle("Sync");
				diag.setMessage("Sync to:Synchronize the data from Mobile " +
						"to Protal. Data Overwritten at Protal. \n\n" +
						" Sync from:Synchronize the data from Protal to Mobile." +
						" Data Overwritten at Mobile.");
				diag.setButton(AlertDialog.BUTTON_POSITIVE, "Sync to", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog cannot be cancelled, so the user waits until the thread's
						// stopTheSync cancels it.
						pd=new ProgressDialog(getActivity());
						pd.setMessage("Synchronizing...");
						pd.setCanceledOnTouchOutside(false);
						pd.setCancelable(false);
						pd.show();
						new Synct().start();
					}
				});
				diag.setButton(AlertDialog.BUTTON_NEUTRAL, "Sync from", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pd=new ProgressDialog(getActivity());
						pd.setMessage("Synchronizing...");
						pd.setCanceledOnTouchOutside(false);
						pd.setCancelable(false);
						pd.show();
						new Syncf().start();
					}
				});
				diag.show();
			}
			else{
			AlertDialog dialog=new AlertDialog.Builder(getActivity()).create();
			dialog.setTitle("Login");
			final View v1=inflater.inflate(R.layout.login, container,false);
			dialog.setView(v1);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Login", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The credentials are copied into static fields before Login starts, because
					// the thread reads them from there.
					loginid=((EditText)v1.findViewById(R.id.txt_email)).getText().toString();
					pass=((EditText)v1.findViewById(R.id.txt_pass)).getText().toString();
					pd=new ProgressDialog(getActivity());
					pd.setIndeterminate(true);
					pd.setMessage("Logging...");
					pd.setCancelable(false);
					pd.setCanceledOnTouchOutside(false);
					pd.show();
					new Login().start();  
				}
			});
			dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Register", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i=new Intent(getActivity(),Register.class);
					startActivity(i);
				}
			});
			dialog.show();
			}
			break;
		case R.id.link:
			Uri web=Uri.parse("http://www.gradeportal.example");
			Intent i=new Intent(Intent.ACTION_VIEW,web);
			startActivity(i);
			break;
		}
	}
	/**
	 * Touches views, so it must run on the UI thread; Login calls it through runOnUiThread.
	 */
	public static void change(boolean show){
		loggedin=show;
		if(loggedin){
			name.setText("Welcome\n"+uname+"\n");
			sync.setText(" Sync");
			txt.setVisibility(View.VISIBLE);
			name.setVisibility(View.VISIBLE);
		}else{
			sync.setText(" Login");
			txt.setVisibility(View.GONE);
			name.setVisibility(View.GONE);
		}
	}
	// Uploads every locally saved result to the portal, one row per request.
	public class Synct extends Thread{
		// Taken when the sync starts: the fragment may be detached (a turn of the screen) before it ends.
		private final Activity activity=getActivity();
		@Override
		public void run() {
			super.run();
			error="";
			househelper househ=new househelper(activity);
			SQLiteDatabase housedb=househ.getWritableDatabase();
			// Selects every column of every row of "results"; each row becomes one request.
			Cursor c=housedb.query("results", null, null, null, null, null, null);
			c.moveToFirst();
			// With an empty table the loop is skipped and the success toast is shown without any
			// request.
			if(c.getCount()!=0){
				do{
					JSONObject j=new JSONObject();
					try{
						j.put("uid", uid);
						j.put("name", (c.getString(c.getColumnIndexOrThrow("name"))));
						j.put("semester",(c.getString(c.getColumnIndexOrThrow("semester"))));
						j.put("dept", c.getString(c.getColumnIndexOrThrow("dept")));
						// goc and tc are read as ints and sent as strings. For the grade columns,
						// ""+ turns a null value into the text "null".
						j.put("goc",""+ c.getInt(c.getColumnIndexOrThrow("goc")));
						j.put("tc",""+ c.getInt(c.getColumnIndexOrThrow("tc")));
						j.put("g1",""+c.getString(c.getColumnIndexOrThrow("g1")));
						j.put("g2",""+c.getString(c.getColumnIndexOrThrow("g2")));
						j.put("g3",""+c.getString(c.getColumnIndexOrThrow("g3")));
						j.put("g4",""+c.getString(c.getColumnIndexOrThrow("g4")));
						j.put("g5",""+c.getString(c.getColumnIndexOrThrow("g5")));
						j.put("g6",""+c.getString(c.getColumnIndexOrThrow("g6")));
						j.put("g7",""+c.getString(c.getColumnIndexOrThrow("g7")));
						j.put("g8",""+c.getString(c.getColumnIndexOrThrow("g8")));
						j.put("g9",""+c.getString(c.getColumnIndexOrThrow("g9")));
						j.put("g10",""+c.getString(c.getColumnIndexOrThrow("g10")));
						j.put("g11",""+c.getString(c.getColumnIndexOrThrow("g11")));
						j.put("g12",""+c.getString(c.getColumnIndexOrThrow("g12")));
						j.put("g13",""+c.getString(c.getColumnIndexOrThrow("g13")));
						j.put("g14",""+c.getString(c.getColumnIndexOrThrow("g14")));
						j.put("g15",""+c.getString(c.getColumnIndexOrThrow("g15")));
						j.put("time",(c.getString(c.getColumnIndexOrThrow("time"))));
				
						}catch(JSONException e){
							error="JSONException";
							e.printStackTrace();
							stopTheSync();
							return;
						}
						
					HttpClient httpclient;
					String urls="http://www.gradeportal.example/m/synct.php";
			        // The list holds a single pair, the whole row as JSON under "con"; 21 is only
			        // the starting capacity.
			        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(21);         
			        nameValuePairs.add(new BasicNameValuePair("con",j.toString()));
			        String temp="";
			        httpclient=new DefaultHttpClient();
					HttpPost httppost= new HttpPost(urls);
					try {
						Log.e("cyb", nameValuePairs.toString());
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					    // The server's reply is only logged, so any reply that arrives counts as
					    // success for that row.
					    HttpResponse response = httpclient.execute(httppost);
					    HttpEntity entity = response.getEntity();
					    temp=EntityUtils.toString(entity);
					    Log.e("cyb", "Sent:"+temp);
					    
					} catch (ClientProtocolException e) {
						error="Check your internet connection and then try again.";
						e.printStackTrace();
						// The first network failure leaves the do-while, so later rows are not
						// sent. The cursor is then closed and the error toast is shown.
						break;
					} catch (UnsupportedEncodingException e) {
						error="Check your internet connection and then try again.";
						e.printStackTrace();
						break;
					} catch (IOException e) {
						error="Check your internet connection and then try again.";
						e.printStackTrace();
						break;
					}
				}while(c.moveToNext());
				}				
			c.close();
			househ.close();
			stopTheSync();			
		}
		 public void stopTheSync(){
			 // Toasts and pd.cancel must run on the UI thread, so they are posted to the activity
			 // captured when the thread was created.
			 activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(error.equals("")){
						Toast.makeText(activity, "Synchronization completed.", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(activity, "Error:"+error, Toast.LENGTH_LONG).show();
					}
					pd.cancel();
				}
			});
		}
	}
	// Downloads the user's results from the portal and replaces matching local rows.
	public class Syncf extends Thread{
		private final Activity activity=getActivity();
		@Override
		public void run() {
			super.run();
			error="";
			String s="";
			InputStream is;
			StringBuilder sb;
			// The user id goes in the query string, and the POST has no body.
			String temp,urls="http://www.gradeportal.example/m/syncf.php?uid="+uid;
			HttpClient httpclient;
			HttpPost post;
			try {
				httpclient=new DefaultHttpClient();
				post=new HttpPost(urls);
				HttpResponse response=httpclient.execute(post);
				HttpEntity entity=response.getEntity();
				is=entity.getContent();
			} catch (Exception e) {
				error="Check your internet connection and then try again.";
				stopTheSync();
				return;
			}
			try{
				// The reply is decoded as ISO-8859-1 through a reader with a buffer of 8 chars.
				BufferedReader reader=new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
				sb=new StringBuilder();
				// The first line is appended without a check. Any later line equal to "error"
				// stops the download with the JSONException message before anything is written to
				// the database.
				sb.append(reader.readLine()+"\n");
				temp="";
				s="";
				while((temp=reader.readLine())!=null){
					if(temp.equals("error")){
						error="JSONException";
						reader.close();
						stopTheSync();
						return;
						}
					sb.append(temp+"\n");
				}
				is.close();
				s=sb.toString();
			}catch(Exception e){
				error="Check your internet connection and then try again.";	
				stopTheSync();
				return;
			}	
			Log.e("cyb", s);
			househelper househ=new househelper(activity);
			SQLiteDatabase housedb=househ.getWritableDatabase();
			JSONArray jArray;
			try {
				// The reply must be a JSON array of objects. A missing key throws, which shows the
				// parse-error toast, and rows inserted before that point stay in the table.
				jArray=new JSONArray(s);
				for(int i=0;i<jArray.length();i++){
					JSONObject data=jArray.getJSONObject(i);
					// time serves as the match key: local rows whose time matches are deleted
					// first, so downloading a row again replaces it instead of adding a copy.
					Cursor c=housedb.query("results", null, " time like ? ", new String[]{data.getString("time")}, null, null, null);
					if(c.getCount()!=0)
					housedb.execSQL("delete from results where time like ?;", new Object[]{data.getString("time")});
					c.close();
					ContentValues idata= new ContentValues();
					idata.put("name",data.getString("name"));
					// Downloaded rows are stored with an empty uid.
					idata.put("uid", "");
					// Server keys differ from the local columns: "sem" is one higher than the
					// stored semester, so sem 3 is stored as 2, and "oc" goes into goc.
					idata.put("semester",(data.getInt("sem")-1));
					idata.put("dept",data.getInt("dept"));
					idata.put("goc",data.getInt("oc"));
					idata.put("tc",data.getInt("tc"));
					idata.put("g1",data.getString("g1"));
					idata.put("g2",data.getString("g2"));
					idata.put("g3",data.getString("g3"));
					idata.put("g4",data.getString("g4"));
					idata.put("g5",data.getString("g5"));
					idata.put("g6",data.getString("g6"));
					idata.put("g7",data.getString("g7"));
					idata.put("g8",data.getString("g8"));
					idata.put("g9",data.getString("g9"));
					idata.put("g10",data.getString("g10"));
					idata.put("g11",data.getString("g11"));
					idata.put("g12",data.getString("g12"));
					idata.put("g13",data.getString("g13"));
					idata.put("g14",data.getString("g14"));
					idata.put("g15",data.getString("g15"));
					idata.put("time",data.getString("time"));
					// "sno" is passed as the null-column hack. insert returns -1 on failure, and
					// that value is only logged.
					long insertid=housedb.insert("results", "sno", idata);		
					Log.e("cyb",""+insertid);
				}
			} catch (JSONException e) {
				error="Data Parsing error.Report it through mail.";
				e.printStackTrace();
				stopTheSync();
				return;
			}
			househ.close();
			stopTheSync();
		}
		 public void stopTheSync(){
			 activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(error.equals("")){
						Toast.makeText(activity, "Synchronization completed.", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(activity, "Error:"+error, Toast.LENGTH_LONG).show();
					}
					pd.cancel();
				}
			});
		}
		
	}
	public class Login extends Thread{
		private final Activity activity=getActivity();
		@Override
		public void run() {
			super.run();
			error="";
			try {
				// Both credentials are URL-encoded as UTF-8 into a GET query string, and the read
				// times out after 8 seconds.
				String u="http://www.gradeportal.example/m/login.php?email="+URLEncoder.encode(loginid,"UTF-8")+"&pass="+URLEncoder.encode(pass,"UTF-8");
				URL url=new URL(u);
				HttpURLConnection con=(HttpURLConnection)url.openConnection();
				con.addRequestProperty("User-Agent", "Mozilla/5.0");
				con.setRequestMethod("GET");
				con.setReadTimeout(8000);
				con.connect();
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine="";
				// A "loggedin" line is followed by the user name and the user id; any other line is an error message.
				while ((inputLine = in.readLine()) != null) {
					Log.e("cyb", inputLine+"");
					if(inputLine.startsWith("loggedin")){
						// The id and name are saved to preferences so that a later onCreateView
						// finds "uid", and the view switch is posted to the UI thread.
						loggedin=true;
						uname=in.readLine();
						uid=in.readLine();
						Log.e("cyb", uid+":"+uname);
						data.edit().putString("uid", uid).commit();
						data.edit().putString("uname", uname).commit();
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								change(true);
							}
						});
						// Skips the assignment below, so the success marker is never stored as an
						// error.
						continue;
					}
					// Every other line becomes the error shown, and the last such line wins.
					error=inputLine;
				}
				in.close();
				con.disconnect();
			}catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				error="Check your Internet Connection.";
				e.printStackTrace();
			}
			// Runs on every path out of the try, so the toast and the dialog cancel are each
			// posted exactly once.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(error.equals("")){
						Toast.makeText(activity, "Logged in successfully.", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(activity, "Error:"+error, Toast.LENGTH_LONG).show();
					}
					pd.cancel();
				}
			});
		}
	}
}
