/*
 * Holds the table and column names shared with househelper, which reads the housefordata and
 * namenid tables and writes the results table through these strings, so each value must match the
 * SQL text in househelper. Implementing BaseColumns also brings in its _ID and _COUNT constants.
 */
package gap.and;

import android.provider.BaseColumns;

public abstract class house implements BaseColumns
{
        public final static String dbname="housefordata";
        public final static String db2name="namenid";
        public final static String db_sno="sno";
        public final static String uid="uid";
        public final static String name="name";
        public final static String time="time";
        public final static String tname="results";
        public final static String db_semester="semester";
        public final static String db_dept="dept";
        public final static String db_oc="goc";
        public final static String db_tc="tc";

        /**
         * Fifteen grade columns, g1 to g15; househelper also builds these names as "g" plus 1 to
         * 15, so renaming them here alone breaks those loops.
         */
        public final static String db_g1="g1";
        public final static String db_g2="g2";
        public final static String db_g3="g3";
        public final static String db_g4="g4";
        public final static String db_g5="g5";
        public final static String db_g6="g6";
        public final static String db_g7="g7";
        public final static String db_g8="g8";
        public final static String db_g9="g9";
        public final static String db_g10="g10";
        public final static String db_g11="g11";
        public final static String db_g12="g12";
        public final static String db_g13="g13";
        public final static String db_g14="g14";
        public final static String db_g15="g15";

        house() {}
}
