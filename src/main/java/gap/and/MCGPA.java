/*
 * Takes up to eight semester GPAs and a department choice, totals each semester's credits from
 * string-array resources, and passes both to a CGPA fragment. onCreateView binds the fields, sets
 * this fragment as the button's listener and loads a banner ad. onClick then replaces blank or
 * non-numeric fields with zero, picks one department table by spinner position, sums credits per
 * semester through totalCredit, and swaps in CGPA. onClick relies on the field references that
 * onCreateView sets, so clicks only work once the view exists.
 */
package gap.and;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import cyb.satheesh.gpa.cgpa.r13.R;

public class MCGPA extends Fragment implements View.OnClickListener
{
    private Button calc_btn;
    private EditText sm1, sm2, sm3, sm4, sm5, sm6, sm7, sm8;
    private Spinner dept;
    // What parseFloat reads as a GPA from a decimal field: "8", "8.5", "8." or ".5".
    private static final String NUMBER="[0-9]+\\.?[0-9]*|\\.[0-9]+";
    /**
     * Each table holds eight resource ids, where index 0 is semester 1. Every department shares
     * R.array.sem1 for semester 1.
     */
    private Integer[] it=new Integer[]{R.array.sem1,R.array.itsem2,R.array.itsem3,R.array.itsem4,R.array.itsem5,R.array.itsem6,R.array.itsem7,R.array.itsem8};
    private Integer[] cse=new Integer[]{R.array.sem1,R.array.csesem2,R.array.csesem3,R.array.csesem4,R.array.csesem5,R.array.csesem6,R.array.csesem7,R.array.csesem8};
    private Integer[] aero=new Integer[]{R.array.sem1,R.array.aerosem2,R.array.aerosem3,R.array.aerosem4,R.array.aerosem5,R.array.aerosem6,R.array.aerosem7,R.array.aerosem8};
    private Integer[] mech=new Integer[]{R.array.sem1,R.array.mechsem2,R.array.mechsem3,R.array.mechsem4,R.array.mechsem5,R.array.mechsem6,R.array.mechsem7,R.array.mechsem8};
    private Integer[] auto=new Integer[]{R.array.sem1,R.array.autosem2,R.array.autosem3,R.array.autosem4,R.array.autosem5,R.array.autosem6,R.array.autosem7,R.array.autosem8};
    private Integer[] ece=new Integer[]{R.array.sem1,R.array.ecesem2,R.array.ecesem3,R.array.ecesem4,R.array.ecesem5,R.array.ecesem6,R.array.ecesem7,R.array.ecesem8};
    private Integer[] eee=new Integer[]{R.array.sem1,R.array.eeesem2,R.array.eeesem3,R.array.eeesem4,R.array.eeesem5,R.array.eeesem6,R.array.eeesem7,R.array.eeesem8};
    private Integer[] eai=new Integer[]{R.array.sem1,R.array.eaisem2,R.array.eaisem3,R.array.eaisem4,R.array.eaisem5,R.array.eaisem6,R.array.eaisem7,R.array.eaisem8};
    private Integer[] civil=new Integer[]{R.array.sem1,R.array.civilsem2,R.array.civilsem3,R.array.civilsem4,R.array.civilsem5,R.array.civilsem6,R.array.civilsem7,R.array.civilsem8};
    private Integer[] mecha=new Integer[]{R.array.sem1,R.array.mechasem2,R.array.mechasem3,R.array.mechasem4,R.array.mechasem5,R.array.mechasem6,R.array.mechasem7,R.array.mechasem8};
    public MCGPA() {}
    /**
     * Takes no arguments and sets no fields, so the new fragment is the same as one built with the
     * empty constructor.
     */
    public static MCGPA newInstance()
    {
        MCGPA fragment = new MCGPA();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {super.onCreate(savedInstanceState);}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view itself, and
        // container only supplies layout parameters.
        View v = inflater.inflate(R.layout.fragment_mcgpa, container, false);
        calc_btn=(Button)v.findViewById(R.id.calc_btn);
        sm1=(EditText)v.findViewById(R.id.txt_sm1);
        sm2=(EditText)v.findViewById(R.id.txt_sm2);
        sm3=(EditText)v.findViewById(R.id.txt_sm3);
        sm4=(EditText)v.findViewById(R.id.txt_sm4);
        sm5=(EditText)v.findViewById(R.id.txt_sm5);
        sm6=(EditText)v.findViewById(R.id.txt_sm6);
        sm7=(EditText)v.findViewById(R.id.txt_sm7);
        sm8=(EditText)v.findViewById(R.id.txt_sm8);
        dept=(Spinner)v.findViewById(R.id.dept);
        // This fragment is the button's listener, so clicks arrive in onClick, which branches on
        // the view id.
        calc_btn.setOnClickListener(this);
        AdView adView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // A fresh default ad request is made each time the view is created.
        adView.loadAd(adRequest);
        return v;
    }
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.calc_btn:
                // Empty fields, and text that is no number such as "." alone, become "0" so the
                // parseFloat calls below get a number. The change also stays visible in the field.
                if (!sm1.getText().toString().matches(NUMBER))
                {sm1.setText("0");}
                if (!sm2.getText().toString().matches(NUMBER))
                {sm2.setText("0");}
                if (!sm3.getText().toString().matches(NUMBER))
                {sm3.setText("0");}
                if (!sm4.getText().toString().matches(NUMBER))
                {sm4.setText("0");}
                if (!sm5.getText().toString().matches(NUMBER))
                {sm5.setText("0");}
                if (!sm6.getText().toString().matches(NUMBER))
                {sm6.setText("0");}
                if (!sm7.getText().toString().matches(NUMBER))
                {sm7.setText("0");}
                if (!sm8.getText().toString().matches(NUMBER))
                {sm8.setText("0");}
                // semc[i] holds the total credits for semester i+1 and is passed to CGPA after the
                // eight GPAs.
                int semc[]=new int[8];
                boolean nocredit=false;
                for(int sem=0;sem<=7;sem++)
                {
                    String[] temp=null;
                    // The department depends only on spinner position: 0 it, 1 cse, 2 mech, 3
                    // civil, 4 aero, 5 eee, 6 ece, 7 eai, 8 mecha, 9 auto. This order differs from
                    // the field order, so the cases must follow the spinner's entry order.
                    switch (dept.getSelectedItemPosition())
                    {
                        case 0:
                            temp=getResources().getStringArray(it[sem]);
                            break;
                        case 1:
                            temp=getResources().getStringArray(cse[sem]);
                            break;
                        case 2:
                            temp=getResources().getStringArray(mech[sem]);
                            break;
                        case 3:
                            temp=getResources().getStringArray(civil[sem]);
                            break;
                        case 4:
                            temp=getResources().getStringArray(aero[sem]);
                            break;
                        case 5:
                            temp=getResources().getStringArray(eee[sem]);
                            break;
                        case 6:
                            temp=getResources().getStringArray(ece[sem]);
                            break;
                        case 7:
                            temp=getResources().getStringArray(eai[sem]);
                            break;
                        case 8:
                            temp=getResources().getStringArray(mecha[sem]);
                            break;
                        case 9:
                            temp=getResources().getStringArray(auto[sem]);
                            break;
                        // Any position outside 0 to 9, such as -1 when nothing is selected, leaves
                        // temp null. Credits stay 0 and nocredit goes to CGPA as true.
                        default:
                            semc[sem]=0;
                            nocredit = true;
                            break;
                    }
                    // temp is null only after the default branch, and this check stops totalCredit
                    // from receiving null.
                    if(temp!=null)
                        semc[sem]=totalCredit(temp);
                }
                // Parsing comes after the zero-fill, so each field now holds text that parseFloat
                // accepts. Values are not range-checked, so "12" passes through unchanged. The
                // same slide animations serve entering and popping, and addToBackStack lets Back
                // restore this fragment.
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in,R.anim.slide_out,R.anim.slide_in,R.anim.slide_out).replace(MainActivity.container, CGPA.newInstance(Float.parseFloat(sm1.getText().toString()), Float.parseFloat(sm2.getText().toString()), Float.parseFloat(sm3.getText().toString()), Float.parseFloat(sm4.getText().toString()), Float.parseFloat(sm5.getText().toString()), Float.parseFloat(sm6.getText().toString()), Float.parseFloat(sm7.getText().toString()), Float.parseFloat(sm8.getText().toString()),nocredit,semc[0],semc[1],semc[2],semc[3],semc[4],semc[5],semc[6],semc[7])).addToBackStack("CGPA").commit();
                break;
        }
    }
    // temp[0] holds the subject count; credits are read from temp[2], temp[4], ...
    public int totalCredit(String[] temp)
    {
        // j walks the array while i counts subjects. Example: {"2","a","3","b","4"} gives length
        // 2, then i=0 moves j from 1 to 2 and adds temp[2]=3, and i=1 moves j to 4 and adds
        // temp[4]=4, for a total of 7.
        int tc=0,cc,j=0;
        // A count of 0 returns 0 without reading further. A non-numeric entry throws
        // NumberFormatException, and an array shorter than 1+2×count throws
        // ArrayIndexOutOfBoundsException.
        int length=Integer.parseInt(temp[j++]);
        // Logs the subject count once per semester, so one click writes eight lines at error
        // level.
        Log.e("MCGPA",""+length);
        for(int i=0;i<length;i++)
        {
            // Skips the odd-index entry in each pair so that the next read lands on the credit.
            j++;
            cc=Integer.parseInt(temp[j++]);
            tc=tc+cc;
        }
        return tc;
    }
}
