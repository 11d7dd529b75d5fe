package gap.and;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cyb.satheesh.gpa.cgpa.r13.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers a new user at the portal, opened from the login dialog. On success it closes and the
 * main menu shows again.
 */
public class Register extends Activity implements View.OnClickListener {

	private EditText txt_name, txt_email, txt_pass;
	private String name, email, pass, error;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		txt_name = (EditText) findViewById(R.id.txt_name);
		txt_email = (EditText) findViewById(R.id.txt_email);
		txt_pass = (EditText) findViewById(R.id.txt_pass);
		findViewById(R.id.register_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		name = txt_name.getText().toString();
		email = txt_email.getText().toString();
		pass = txt_pass.getText().toString();
		pd = new ProgressDialog(this);
		pd.setIndeterminate(true);
		pd.setMessage("Registering...");
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Signup().start();
	}

	public class Signup extends Thread {
		@Override
		public void run() {
			super.run();
			error = "";
			try {
				String u = "http://www.gradeportal.example/m/register.php?name=" + URLEncoder.encode(name, "UTF-8")
						+ "&email=" + URLEncoder.encode(email, "UTF-8") + "&pass=" + URLEncoder.encode(pass, "UTF-8");
				HttpURLConnection con = (HttpURLConnection) new URL(u).openConnection();
				con.addRequestProperty("User-Agent", "Mozilla/5.0");
				con.setRequestMethod("GET");
				con.setReadTimeout(8000);
				con.connect();
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				// "registered" means the user was created; any other line is an error message.
				String inputLine = in.readLine();
				if (!"registered".equals(inputLine))
					error = String.valueOf(inputLine);
				in.close();
			} catch (IOException e) {
				error = "Check your Internet Connection.";
				e.printStackTrace();
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					pd.cancel();
					if (error.equals("")) {
						Toast.makeText(Register.this, "Registered successfully. Login now.", Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(Register.this, "Error:" + error, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
}
