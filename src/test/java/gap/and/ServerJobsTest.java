package gap.and;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cyb.satheesh.gpa.cgpa.r13.R;
import server.StubServer;

/** The portal and mail jobs, against the server stand-in on this machine. */
public class ServerJobsTest extends JobTest {
	@Rule
	public TemporaryFolder outbox = new TemporaryFolder();
	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(80, outbox.getRoot());
		server.users.put("asha@example.com", new String[] { "Asha", "secret", "1" });
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Types into the fields of the dialog now shown. */
	static void type(int id, String text) {
		((EditText) shadowOf(dialog()).getView().findViewById(id)).setText(text);
	}

	String login(String email, String pass) throws Exception {
		click(R.id.sync);
		type(R.id.txt_email, email);
		type(R.id.txt_pass, pass);
		return awaitToast(() -> press(AlertDialog.BUTTON_POSITIVE));
	}

	/** Presses the dialog's button and turns the screen while the request waits: the stand-in answers one at a time. */
	String pressAndRotate(int button) throws Exception {
		synchronized (server) {
			press(button);
			rotate();
		}
		return awaitToast(() -> {});
	}

	String sync(int button) throws Exception {
		assertEquals("Logged in successfully.", login("asha@example.com", "secret"));
		click(R.id.sync);
		return awaitToast(() -> press(button));
	}

	@Test
	public void register() throws Exception {
		click(R.id.sync);
		shadowOf(activity).clearNextStartedActivities();
		press(AlertDialog.BUTTON_NEUTRAL);
		Intent started = shadowOf(activity).getNextStartedActivity();
		Register page = Robolectric.buildActivity(Register.class, started).setup().get();
		View register = page.findViewById(R.id.register_btn);
		((EditText) page.findViewById(R.id.txt_email)).setText("ravi@example.com");
		((EditText) page.findViewById(R.id.txt_pass)).setText("pw");
		assertEquals("Error:Fill in the name, the e-mail and the password.", awaitToast(register::performClick));
		assertFalse(page.isFinishing());

		((EditText) page.findViewById(R.id.txt_name)).setText("Ravi");
		assertEquals("Registered successfully. Login now.", awaitToast(register::performClick));
		assertTrue(page.isFinishing());
		assertEquals("Ravi", server.users.get("ravi@example.com")[0]);
	}

	@Test
	public void login() throws Exception {
		assertEquals("Error:Wrong e-mail or password.", login("asha@example.com", "wrong"));
		assertEquals(" Login", text(R.id.sync));
		assertEquals("Logged in successfully.", login("asha@example.com", "secret"));
		assertEquals(" Sync", text(R.id.sync));
		assertEquals("Asha", activity.getSharedPreferences("cyabpps", Context.MODE_PRIVATE).getString("uname", ""));
	}

	@Test
	public void loginWithoutThePortal() throws Exception {
		server.stop();
		assertEquals("Error:Check your Internet Connection.", login("asha@example.com", "secret"));
		assertEquals(" Login", text(R.id.sync));
	}

	@Test
	public void syncToThePortal() throws Exception {
		saveOther();
		saveOther("Two", new String[] { "Chemistry" }, new int[] { 3 }, new int[] { GRADE_A });
		assertEquals("Synchronization completed.", sync(AlertDialog.BUTTON_POSITIVE));
		Map<String, Map<String, String>> rows = server.rows.get("1");
		assertEquals(2, rows.size());
		Cursor c = results("name");
		do {
			Map<String, String> row = rows.get(column(c, "time"));
			assertEquals(column(c, "name"), row.get("name"));
			assertEquals(column(c, "g1"), row.get("g1"));
			assertEquals("0", row.get("semester"));
		} while (c.moveToNext());
	}

	@Test
	public void syncToThePortalThroughARotation() throws Exception {
		saveOther();
		assertEquals("Logged in successfully.", login("asha@example.com", "secret"));
		click(R.id.sync);
		assertEquals("Synchronization completed.", pressAndRotate(AlertDialog.BUTTON_POSITIVE));
		assertEquals(1, server.rows.get("1").size());
	}

	void portalRow(String time, String name) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 1; i <= 15; i++)
			row.put("g" + i, "");
		row.putAll(Map.of("uid", "1", "name", name, "semester", "2", "dept", "10", "goc", "27", "tc", "3", "g1", "A3Chemistry", "time", time));
		server.rows.computeIfAbsent("1", k -> new LinkedHashMap<>()).put(time, row);
	}

	@Test
	public void syncFromThePortal() throws Exception {
		saveOther();
		portalRow(column(results("name"), "time"), "Changed at the portal");
		portalRow("1400000000000", "Only at the portal");
		assertEquals("Synchronization completed.", sync(AlertDialog.BUTTON_NEUTRAL));
		Cursor c = results("name");
		assertEquals(2, c.getCount());
		assertEquals("Changed at the portal", column(c, "name"));
		assertEquals(2, c.getInt(c.getColumnIndexOrThrow("semester")));
		assertEquals("A3Chemistry", column(c, "g1"));
		c.moveToNext();
		assertEquals("Only at the portal", column(c, "name"));
	}

	@Test
	public void mailASavedResult() throws Exception {
		saveOther();
		openSaved(0);
		click(R.id.mail_btn);
		type(R.id.txt_email, "asha@example");
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Check your mail address", ShadowToast.getTextOfLatestToast());
		assertEquals(0, outbox.getRoot().list().length);

		click(R.id.mail_btn);
		type(R.id.txt_email, "asha@example.com");
		type(R.id.txt_name, "Asha");
		assertEquals("Mail Sent!", awaitToast(() -> press(AlertDialog.BUTTON_NEUTRAL)));
		File[] sent = outbox.getRoot().listFiles();
		assertEquals(1, sent.length);
		String mail = Files.readString(sent[0].toPath());
		assertTrue(mail, mail.contains("To: asha@example.com\n"));
		assertTrue(mail, mail.contains("Department: Other\nSemester: 1\nTotal credits: 4\n"));
		assertTrue(mail, mail.contains("Maths: grade S, credits 4\nPhysics: grade U, credits 3\n"));
	}

	@Test
	public void mailThroughARotation() throws Exception {
		saveOther();
		openSaved(0);
		click(R.id.mail_btn);
		type(R.id.txt_email, "asha@example.com");
		assertEquals("Mail Sent!", pressAndRotate(AlertDialog.BUTTON_NEUTRAL));
	}
}
