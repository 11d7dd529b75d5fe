package gap.and;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cyb.satheesh.gpa.cgpa.r13.R;

public class LocalJobsTest extends JobTest {

	String exported(String name) throws Exception {
		return Files.readString(new File(Environment.getExternalStorageDirectory(), name).toPath());
	}

	@Test
	public void startShowsTheMainMenu() {
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainMenu);
		assertEquals(" GPA", text(R.id.gap));
		assertEquals(" Login", text(R.id.sync));
	}

	@Test
	public void gettingStartedOnTheFirstLaunchOnly() {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(gettingstarted.class.getName(), started.getComponent().getClassName());
		gettingstarted page = Robolectric.buildActivity(gettingstarted.class, started).setup().get();
		WebView web = page.findViewById(R.id.webview);
		assertEquals("file:///android_asset/gettingstarted.html", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.ok).performClick();
		assertTrue(page.isFinishing());

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void semesterGpaWithAnElectiveAndAU() {
		click(R.id.gap);
		click(R.id.select_btn);
		assertEquals("Select your Semester and Department", ShadowToast.getTextOfLatestToast());
		pick(find(R.id.btn_semester), SEMESTER_6);
		pick(find(R.id.btn_dept), IT);
		click(R.id.select_btn);
		// IT semester 6: four 3-credit subjects, Elective I (3) and a 2-credit lab
		click(R.id.calc_btn);
		assertEquals("Click on Elective Subject and Choose your elective subject", ShadowToast.getTextOfLatestToast());
		pick(row(R.id.listviewgpa, 4, R.id.list_text), 2);
		assertEquals("Graph Theory", text(row(R.id.listviewgpa, 4, R.id.list_text)));
		pick(row(R.id.listviewgpa, 0, R.id.text_grade), GRADE_U);
		assertEquals("0", text(row(R.id.listviewgpa, 0, R.id.list_credit)));
		pick(row(R.id.listviewgpa, 1, R.id.text_grade), GRADE_A);
		click(R.id.calc_btn);

		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FinalResult);
		assertEquals("Information Technology", text(R.id.dept));
		assertEquals("6", text(R.id.sem));
		assertEquals("14", text(R.id.totalcredit));
		// (9*3 + 10*3 + 10*3 + 10*3 + 10*2) / 14
		assertEquals("9.79", text(R.id.tgpa));
		assertEquals("Graph Theory", text(row(R.id.listviewresult, 4, R.id.list_text)));
	}

	@Test
	public void gradesStillPickAfterARotation() {
		openGpa(SEMESTER_1, IT);
		rotate();
		pick(row(R.id.listviewgpa, 1, R.id.text_grade), GRADE_A);
		click(R.id.calc_btn);
		// (230 - 4) / 23
		assertEquals("9.83", text(R.id.tgpa));
	}

	@Test
	public void otherDepartmentKeepsRowsUpToTheFirstZeroCredit() {
		openGpa(SEMESTER_1, OTHER);
		click(R.id.calc_btn);
		assertEquals("Set credit at least for one subject.", ShadowToast.getTextOfLatestToast());
		// Row 2 keeps credit 0, so row 3 is left out.
		fillOther(new String[] { "Maths", "Physics", "", "Drawing" }, new int[] { 4, 3, 0, 2 },
				new int[] { GRADE_S, GRADE_A, GRADE_S, GRADE_S });
		assertEquals("Other", text(R.id.dept));
		assertEquals("7", text(R.id.totalcredit));
		assertEquals("9.57", text(R.id.tgpa));
		assertEquals(2, ((ListView) find(R.id.listviewresult)).getCount());
		assertEquals("Physics", text(row(R.id.listviewresult, 1, R.id.list_text)));
	}

	@Test
	public void saveAResult() {
		openGpa(SEMESTER_1, IT);
		click(R.id.calc_btn);
		save("First try");
		assertEquals("Saved Successfully!", ShadowToast.getTextOfLatestToast());
		Cursor c = results("sno");
		assertEquals(1, c.getCount());
		assertEquals("First try", column(c, "name"));
		assertEquals("0", column(c, "semester"));
		assertEquals("0", column(c, "dept"));
		assertEquals("23", column(c, "tc"));
		assertEquals("230", column(c, "goc"));
		assertEquals("S4Technical English I", column(c, "g1"));
		assertEquals("", column(c, "g8"));
		assertNotNull(column(c, "time"));
	}

	@Test
	public void openASavedResultCountsUCreditsOnce() {
		saveOther();
		click(R.id.saved);
		assertEquals("Mine Semester 1", text(row(R.id.listviewdisplay, 0, R.id.list_text)));
		shadowOf((ListView) find(R.id.listviewdisplay)).performItemClick(0);
		idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OpenSavedResult);
		assertEquals("Other", text(R.id.dept));
		assertEquals("1", text(R.id.sem));
		assertEquals("4", text(R.id.totalcredit));
		assertEquals("10", text(R.id.tgpa));
		assertEquals("U", text(row(R.id.listviewresult, 1, R.id.list_combo)));
		assertEquals("0", text(row(R.id.listviewresult, 1, R.id.list_credit)));
	}

	@Test
	public void editASavedResult() {
		saveOther();
		String sno = column(results("sno"), "sno");
		openSaved(0);
		click(R.id.edit_btn);
		assertEquals("Physics", text(row(R.id.listviewgpa, 1, R.id.list_text)));
		assertEquals("U", text(row(R.id.listviewgpa, 1, R.id.text_grade)));
		pick(row(R.id.listviewgpa, 1, R.id.text_grade), GRADE_A);
		click(R.id.calc_btn);
		assertEquals("7", text(R.id.totalcredit));
		save("Mine again");
		Cursor c = results("sno");
		assertEquals(1, c.getCount());
		assertEquals(sno, column(c, "sno"));
		assertEquals("Mine again", column(c, "name"));
		assertEquals("A3Physics", column(c, "g2"));
		assertEquals("67", column(c, "goc"));
	}

	@Test
	public void deleteASavedResult() {
		saveOther();
		openSaved(0);
		click(R.id.save_btn);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Deleted Successfully!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, results("sno").getCount());
		assertEquals("No Result saved!", text(R.id.saveddat_heading));
	}

	@Test
	public void exportASavedResultAsHtml() throws Exception {
		saveOther();
		openSaved(0);
		click(R.id.print_btn);
		assertEquals("Do you want to open?", shadowOf(dialog()).getTitle());
		String html = exported("gpa.html");
		assertTrue(html, html.startsWith("<!DOCTYPE html>"));
		assertTrue(html, html.contains("Department:Other<br />Semester: 1<br />Total Credits: 4"));
		assertTrue(html, html.contains("<td>Maths</td><td>S</td><td>PASS</td>"));
		assertTrue(html, html.contains("<td>Physics</td><td>U</td><td>FAIL</td>"));
	}

	@Test
	public void cgpaOfTheTickedSavedResults() {
		saveOther();
		saveOther("Two", new String[] { "Chemistry" }, new int[] { 3 }, new int[] { GRADE_A });
		saveOther("Three", new String[] { "Biology" }, new int[] { 2 }, new int[] { GRADE_U });
		click(R.id.cgap);
		CheckBox third = row(R.id.listviewdisplay, 2, R.id.list_check);
		third.performClick();
		click(R.id.cgpa_btn);
		// (10*4 + 9*3) / 7
		assertEquals("9.57", text(R.id.listviewcgpatext));
		assertEquals(2, ((ListView) find(R.id.listcgpa)).getCount());
		assertEquals("3", text(row(R.id.listcgpa, 1, R.id.list_credit)));
		assertEquals("9", text(row(R.id.listcgpa, 1, R.id.list_combo)));
	}

	@Test
	public void cgpaNeedsATickedResult() {
		saveOther();
		click(R.id.cgap);
		((CheckBox) row(R.id.listviewdisplay, 0, R.id.list_check)).performClick();
		assertFalse(find(R.id.cgpa_btn).isEnabled());
	}

	@Test
	public void manualCgpa() {
		click(R.id.cgap);
		click(R.id.mcgpa_btn);
		((EditText) find(R.id.txt_sm1)).setText("8");
		((EditText) find(R.id.txt_sm2)).setText("7");
		click(R.id.calc_btn);
		// IT semesters 1 and 2 have 23 and 21 credits; the empty fields count as 0 and are left out.
		assertEquals("7.523", text(R.id.listviewcgpatext));
		assertEquals("21", text(row(R.id.listcgpa, 1, R.id.list_credit)));

		activity.onBackPressed();
		idle();
		assertEquals("0", text(R.id.txt_sm3));
		// A lone decimal point is no GPA either and counts as 0.
		((EditText) find(R.id.txt_sm4)).setText(".");
		// With "Other" there are no credits: the plain mean of the entered semesters.
		((Spinner) find(R.id.dept)).setSelection(OTHER);
		click(R.id.calc_btn);
		assertEquals("7.5", text(R.id.listviewcgpatext));
	}

	@Test
	public void exportTheCgpaAndOpenIt() throws Exception {
		click(R.id.cgap);
		click(R.id.mcgpa_btn);
		((EditText) find(R.id.txt_sm1)).setText("8.5");
		click(R.id.calc_btn);
		click(R.id.print_btn);
		String html = exported("cgpa.html");
		assertTrue(html, html.contains("<td>Semester 1</td><td>8.5</td><td>23</td>"));
		shadowOf(activity).clearNextStartedActivities();
		press(AlertDialog.BUTTON_POSITIVE);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "cgpa.html")), view.getData());
	}

	@Test
	public void portalLinkOpensTheWebSite() {
		shadowOf(activity).clearNextStartedActivities();
		click(R.id.link);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.gradeportal.example"), web.getData());
	}

	@Test
	public void upgradeCopiesAnOldDatabaseIntoResults() {
		File file = activity.getDatabasePath(househelper.DATABASE_NAME);
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE housefordata(sno INTEGER PRIMARY KEY,semester INTEGER,dept TEXT,tc TEXT,goc TEXT,g1 TEXT,g2 TEXT,g3 TEXT,"
				+ "g4 TEXT,g5 TEXT,g6 TEXT,g7 TEXT,g8 TEXT,g9 TEXT,g10 TEXT,g11 TEXT,g12 TEXT,g13 TEXT,g14 TEXT,g15 TEXT)");
		old.execSQL("CREATE TABLE namenid(sno INTEGER,name TEXT)");
		// IT semester 2 (six subjects, 22 credits) with all A, and a row with a department that has no lists
		old.execSQL("INSERT INTO housefordata VALUES(7,1,'0','22','198','A','A','A','A','A','A','','','','','','','','','')");
		old.execSQL("INSERT INTO housefordata VALUES(8,1,'10','22','198','A','A','A','A','A','A','','','','','','','','','')");
		old.execSQL("INSERT INTO namenid VALUES(7,'Old one')");
		old.setVersion(3);
		old.close();

		openSaved(0);
		assertEquals("Information Technology", text(R.id.dept));
		assertEquals("2", text(R.id.sem));
		assertEquals("22", text(R.id.totalcredit));
		assertEquals("9", text(R.id.tgpa));
		Cursor c = results("sno");
		assertEquals(1, c.getCount());
		assertEquals("Old one", column(c, "name"));
		assertEquals("A4Technical English II", column(c, "g1"));
	}
}
