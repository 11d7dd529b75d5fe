/*
 * Opens the app's SQLite database and, when its version rises, moves per-semester records from the
 * housefordata table into the results table. onCreate only builds results; onUpgrade builds
 * results too, then walks every row of housefordata, looks up a name by sno in namenid, picks the
 * department's subject list for the row's semester from string-array resources and inserts one
 * merged row. The private fields are scratch state, overwritten on each row of that loop.
 */
package gap.and;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cyb.satheesh.gpa.cgpa.r13.R;

import java.util.Calendar;

public class househelper extends SQLiteOpenHelper {
    private househelper househ;
    private SQLiteDatabase housedb;
    private Context context;
    private int totalcredit=0,obtainedcredit=0;
    /**
     * Per-department resource ids indexed by semester 0 to 7; entry 0 is the shared sem1 array for
     * every department, so a stored semester outside 0 to 7 makes the lookup throw
     * ArrayIndexOutOfBoundsException.
     */
    private Integer[] it={R.array.sem1,R.array.itsem2,R.array.itsem3,R.array.itsem4,R.array.itsem5,R.array.itsem6,R.array.itsem7,R.array.itsem8};
    private Integer[] cse={R.array.sem1,R.array.csesem2,R.array.csesem3,R.array.csesem4,R.array.csesem5,R.array.csesem6,R.array.csesem7,R.array.csesem8};
    private Integer[] aero={R.array.sem1,R.array.aerosem2,R.array.aerosem3,R.array.aerosem4,R.array.aerosem5,R.array.aerosem6,R.array.aerosem7,R.array.aerosem8};
    private Integer[] mech={R.array.sem1,R.array.mechsem2,R.array.mechsem3,R.array.mechsem4,R.array.mechsem5,R.array.mechsem6,R.array.mechsem7,R.array.mechsem8};
    private Integer[] auto={R.array.sem1,R.array.autosem2,R.array.autosem3,R.array.autosem4,R.array.autosem5,R.array.autosem6,R.array.autosem7,R.array.autosem8};
    private Integer[] ece={R.array.sem1,R.array.ecesem2,R.array.ecesem3,R.array.ecesem4,R.array.ecesem5,R.array.ecesem6,R.array.ecesem7,R.array.ecesem8};
    private Integer[] eee={R.array.sem1,R.array.eeesem2,R.array.eeesem3,R.array.eeesem4,R.array.eeesem5,R.array.eeesem6,R.array.eeesem7,R.array.eeesem8};
    private Integer[] eai={R.array.sem1,R.array.eaisem2,R.array.eaisem3,R.array.eaisem4,R.array.eaisem5,R.array.eaisem6,R.array.eaisem7,R.array.eaisem8};
    private Integer[] civil={R.array.sem1,R.array.civilsem2,R.array.civilsem3,R.array.civilsem4,R.array.civilsem5,R.array.civilsem6,R.array.civilsem7,R.array.civilsem8};
    private Integer[] mecha={R.array.sem1,R.array.mechasem2,R.array.mechasem3,R.array.mechasem4,R.array.mechasem5,R.array.mechasem6,R.array.mechasem7,R.array.mechasem8};
    private String department,name;
    private String[] defaultcredit,defaultgrade,subjectvalues,creditvalues,gradevalues;
    /**
     * db_id starts at 10 but is replaced by each copied row's sno before it is used.
     */
    private int db_id=10,semester,deptno;
    private float gpa;
    final String table2="CREATE TABLE namenid(sno INTEGER,name TEXT)";
    /**
     * sno is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out, as onUpgrade
     * does; tc, goc and the grade columns are TEXT.
     */
    public final static String sql_create="CREATE TABLE results(sno INTEGER PRIMARY KEY," +
            "uid TEXT," +
            "name TEXT," +
            "semester INTEGER," +
            "dept TEXT," +
            "goc TEXT," +
            "tc TEXT," +

            "g1 TEXT,g2 TEXT,g3 TEXT,g4 TEXT,g5 TEXT,g6 TEXT,g7 TEXT,g8 TEXT,g9 TEXT,g10 TEXT,g11 TEXT,g12 TEXT,g13 TEXT,g14 TEXT,g15 TEXT," +
            "time TEXT)";
    /**
     * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on an existing database; a
     * new database gets only onCreate.
     */
    public final static String DATABASE_NAME = "houseofdata.db";
    public final static int DATABASE_VERSION = 4;
    private final static String sql_delete="DROP TABLE IF EXISTS "+house.dbname;


    public househelper(Context context)
		{
			super(context,DATABASE_NAME,null,DATABASE_VERSION);
            this.context=context;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
        // Only results is created; housefordata and namenid, which onUpgrade reads, are not.
        db.execSQL(sql_create);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db,int oldversion,int newversion)
		{
            // results is created first so the inserts below have a target table.
            db.execSQL(sql_create);
            housedb=db;
            String db_selcolumn[]={house.db_sno,house.db_semester,house.db_dept,house.db_tc,house.db_oc,house.db_g1,house.db_g2,house.db_g3,house.db_g4,house.db_g5,
                    house.db_g6,house.db_g7,house.db_g8,house.db_g9,house.db_g10,house.db_g11,house.db_g12,house.db_g13,house.db_g14,house.db_g15};
            String dbselcarg[]={Integer.toString(db_id)};
            // Copy every row of the old table into the results table.
            Cursor c=housedb.query(house.dbname,db_selcolumn,null,null,null,null,null);
            // An empty housefordata leaves results empty and ends the upgrade after closing the
            // cursor.
            if (c.getCount()!=0)
            {
                c.moveToFirst();
            }
            else
            {
                c.close();
                return;
            }
            while(true)
            {
                try {
                    // dept is stored as text; text that does not parse as an integer counts as
                    // department 0, "it".
                    deptno=Integer.parseInt(c.getString(c.getColumnIndexOrThrow(house.db_dept)));
                } catch (NumberFormatException exception) {
                    deptno=0; // Default.
                }
                // Department numbers above 9 have no subject arrays in the switch below, so such
                // rows are logged and not copied; the loop still advances to the next row.
                if (deptno>9) {
                    Log.e("cyb ","Skipped");
                } else {
                    dbselcarg[0] = c.getString(c.getColumnIndexOrThrow(house.db_sno));
                    // The old sno is kept in db_id only to find the matching name in namenid.
                    db_id = Integer.parseInt(dbselcarg[0]);
                    semester = c.getInt(c.getColumnIndexOrThrow(house.db_semester));
                    // tc and goc are text columns, parsed here and written back as integers.
                    totalcredit = Integer.parseInt(c.getString(c.getColumnIndexOrThrow(house.db_tc)));
                    obtainedcredit = Integer.parseInt(c.getString(c.getColumnIndexOrThrow(house.db_oc)));
                    gradevalues = new String[15];
                    for (int i = 0; i < 15; i++) {
                        // Reads g1 to g15 by name, so all fifteen columns must exist in
                        // housefordata.
                        gradevalues[i] = c.getString(c.getColumnIndexOrThrow("g" + (i + 1)));
                    }
                    String db2selcolumn[] = {house.db_sno, house.name,};
                    // With the sno digits as the pattern and no wildcards, LIKE matches rows whose
                    // sno reads the same, e.g. 12 matches 12 but not 120.
                    String db2selection = house.db_sno + " LIKE ?";
                    String db2selcarg[] = {Integer.toString(db_id)};
                    Cursor c2 = housedb.query(house.db2name, db2selcolumn, db2selection, db2selcarg, null, null, null);
                    c2.moveToFirst();
                    // With no namenid row for that sno the name is stored empty; with several, the
                    // first one is used.
                    if (c2.getCount() != 0) {
                        name = c2.getString(c2.getColumnIndexOrThrow(house.name));
                    } else {
                        name = "";
                    }
                    c2.close();
                    Log.e("cyb", "Name:" + name);
                    String[] temp = null;
                    // Maps department numbers 0 to 9 to a department code and to that department's
                    // subject array for the row's semester.
                    switch (deptno) {
                        case 0:
                            department = "it";
                            temp = context.getResources().getStringArray(it[semester]);
                            break;
                        case 1:
                            department = "cse";
                            temp = context.getResources().getStringArray(cse[semester]);
                            break;
                        case 2:
                            department = "mech";
                            temp = context.getResources().getStringArray(mech[semester]);
                            break;
                        case 3:
                            department = "civil";
                            temp = context.getResources().getStringArray(civil[semester]);
                            break;
                        case 4:
                            department = "aero";
                            temp = context.getResources().getStringArray(aero[semester]);
                            break;
                        case 5:
                            department = "eee";
                            temp = context.getResources().getStringArray(eee[semester]);
                            break;
                        case 6:
                            department = "ece";
                            temp = context.getResources().getStringArray(ece[semester]);
                            break;
                        case 7:
                            department = "eai";
                            temp = context.getResources().getStringArray(eai[semester]);
                            break;
                        case 8:
                            department = "mecha";
                            temp = context.getResources().getStringArray(mecha[semester]);
                            break;
                        case 9:
                            department = "auto";
                            temp = context.getResources().getStringArray(auto[semester]);
                            break;
                    }
                    defaultgrade = context.getResources().getStringArray(R.array.grade);
                    defaultcredit = context.getResources().getStringArray(R.array.defaultcredits);
                    // First entry is the subject count, followed by subject/credit pairs.
                    int length = Integer.parseInt(temp[0]);
                    subjectvalues = new String[length];
                    creditvalues = new String[length];
                    // j starts after the count and moves two steps per subject; with a count of 2,
                    // subjects come from temp[1] and temp[3] and credits from temp[2] and temp[4].
                    for (int i = 0, j = 1; i < length; i++) {
                        subjectvalues[i] = temp[j++];
                        creditvalues[i] = temp[j++];
                    }
                    ContentValues data = new ContentValues();

                    // Alter values to respective columns in the database.
                    data.put(house.uid, "");
                    // uid is left empty; the name comes from the namenid lookup.
                    data.put(house.name, name);
                    data.put(house.db_semester, semester);
                    data.put(house.db_dept, deptno);
                    data.put(house.db_tc, totalcredit);
                    data.put(house.db_oc, obtainedcredit);
                    for (int i = 0; i < 15; i++) {
                        // Each grade column holds grade, credit and subject joined with no
                        // separator; grade A, credit 4 and subject X give A4X. Columns past the
                        // subject count get empty strings, and with more than 15 subjects only the
                        // first 15 are written.
                        if (i < length)
                            data.put("g" + (i + 1), gradevalues[i] + creditvalues[i] + subjectvalues[i]);
                        else
                            data.put("g" + (i + 1), "");
                    }
                    // The copy time is stored in epoch milliseconds in the TEXT time column.
                    data.put(house.time, Calendar.getInstance().getTimeInMillis());
                    // sno is not put, so the row gets a new sno from SQLite rather than the old
                    // one; insert returns -1 on failure, which is only logged.
                    long newRowId = housedb.insert(house.tname, house.db_sno, data);
                    Log.e("cyb", "Updated:" + newRowId);
                }
                // moveToNext returns false after the last row, which ends the loop.
                if (!c.moveToNext()) break;
            }
            c.close();

		}

}
