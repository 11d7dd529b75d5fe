package gap.and;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cyb.satheesh.gpa.cgpa.r13.R;

/** Starts the app at its launcher activity and works it by clicks, as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	static final int SEMESTER_1 = 0, SEMESTER_6 = 5, IT = 0, OTHER = 10, GRADE_S = 0, GRADE_A = 1, GRADE_U = 6;

	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void launch() throws Exception {
		// A new app process starts logged out; MainMenu keeps that in a static field.
		Field loggedin = MainMenu.class.getDeclaredField("loggedin");
		loggedin.setAccessible(true);
		loggedin.setBoolean(null, false);
		// The host's SD card is mounted, as on a device.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	/** Turns the device: the activity and its fragments are made anew from their saved state. */
	void rotate() {
		activity = controller.recreate().get();
		idle();
	}

	/** Runs the main thread's work, animations and layout included. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A view of the screen now shown in the container. */
	<T extends View> T find(int id) {
		return activity.getSupportFragmentManager().findFragmentById(MainActivity.container).getView().findViewById(id);
	}

	String text(int id) {
		return text(find(id));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	void click(int id) {
		find(id).performClick();
		idle();
	}

	/** A view of the list row at position, scrolled into sight. */
	<T extends View> T row(int list, int position, int id) {
		ListView l = find(list);
		if (position < l.getFirstVisiblePosition() || position >= l.getFirstVisiblePosition() + l.getChildCount()) {
			l.setSelection(position);
			idle();
		}
		return l.getChildAt(position - l.getFirstVisiblePosition()).findViewById(id);
	}

	/** Taps a view that opens a context menu and picks the item at index. */
	static void pick(View v, int index) {
		v.performClick();
		idle();
		shadowOf(dialog().getListView()).performItemClick(index);
		idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Does the action, then waits for the toast that a worker thread posts back to the main thread. */
	static String awaitToast(Runnable action) throws InterruptedException {
		ShadowToast.reset();
		action.run();
		for (int i = 0; i < 1000; i++) {
			idle();
			if (ShadowToast.getTextOfLatestToast() != null)
				return ShadowToast.getTextOfLatestToast();
			Thread.sleep(10);
		}
		fail("no toast");
		return null;
	}

	void openGpa(int semester, int department) {
		click(R.id.gap);
		pick(find(R.id.btn_semester), semester);
		pick(find(R.id.btn_dept), department);
		click(R.id.select_btn);
	}

	/** Department "Other": subjects typed in with a credit and a grade each, then Calculate. */
	void calculateOther(String[] names, int[] credits, int[] grades) {
		openGpa(SEMESTER_1, OTHER);
		fillOther(names, credits, grades);
	}

	/** Types the subjects into the rows of the "Other" GPA screen, then Calculate. */
	void fillOther(String[] names, int[] credits, int[] grades) {
		for (int i = 0; i < names.length; i++) {
			((EditText) row(R.id.listviewgpa, i, R.id.list_text)).setText(names[i]);
			pick(row(R.id.listviewgpa, i, R.id.list_credit), credits[i]);
			pick(row(R.id.listviewgpa, i, R.id.text_grade), grades[i]);
		}
		click(R.id.calc_btn);
	}

	/** Save on the result screen, with a name. */
	void save(String name) {
		click(R.id.save_btn);
		((EditText) shadowOf(dialog()).getView()).setText(name);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** The saved rows in the given order, at the first one. */
	Cursor results(String order) {
		Cursor c = new househelper(activity).getReadableDatabase().rawQuery("select * from results order by " + order, null);
		c.moveToFirst();
		return c;
	}

	static String column(Cursor c, String name) {
		return c.getString(c.getColumnIndexOrThrow(name));
	}

	/** Saves an "Other" result by name, then goes back to the main menu. */
	void saveOther(String name, String[] subjects, int[] credits, int[] grades) {
		calculateOther(subjects, credits, grades);
		save(name);
		activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		idle();
	}

	/** A saved "Other" result: S in a 4-credit subject and U in a 3-credit one. */
	void saveOther() {
		saveOther("Mine", new String[] { "Maths", "Physics" }, new int[] { 4, 3 }, new int[] { GRADE_S, GRADE_U });
	}

	/** Main menu, saved results, the row at position. */
	void openSaved(int position) {
		click(R.id.saved);
		ListView l = find(R.id.listviewdisplay);
		shadowOf(l).performItemClick(position);
		idle();
	}
}
