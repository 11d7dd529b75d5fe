package gap.and;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cyb.satheesh.gpa.cgpa.r13.R;

public class LocalJobsTest extends JobTest {

	Cursor results() {
		return new househelper(activity).getReadableDatabase().rawQuery("select * from results order by sno", null);
	}

	String column(Cursor c, String name) {
		return c.getString(c.getColumnIndexOrThrow(name));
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
		assertEquals("Graph Theory", ((android.widget.TextView) row(R.id.listviewgpa, 4, R.id.list_text)).getText().toString());
		pick(row(R.id.listviewgpa, 0, R.id.text_grade), GRADE_U);
		assertEquals("0", ((android.widget.TextView) row(R.id.listviewgpa, 0, R.id.list_credit)).getText().toString());
		pick(row(R.id.listviewgpa, 1, R.id.text_grade), GRADE_A);
		click(R.id.calc_btn);

		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FinalResult);
		assertEquals("Information Technology", text(R.id.dept));
		assertEquals("6", text(R.id.sem));
		assertEquals("14", text(R.id.totalcredit));
		// (9*3 + 10*3 + 10*3 + 10*3 + 10*2) / 14
		assertEquals("9.79", text(R.id.tgpa));
		assertEquals("Graph Theory", ((android.widget.TextView) row(R.id.listviewresult, 4, R.id.list_text)).getText().toString());
	}
}
