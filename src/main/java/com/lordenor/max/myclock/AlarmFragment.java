/*
 * Shows a time picker dialog, preset to the current time and themed by a color number from the
 * fragment arguments, and hands the chosen hour and minute to the host activity. onAttach casts
 * the host to OnCompleteListener, onCreate reads the "color" argument, onCreateDialog turns it
 * into a style resource, and onTimeSet forwards the result, so the host must implement the
 * interface before a time is picked.
 */
package com.lordenor.max.myclock;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Window;
import android.widget.TimePicker;

import java.util.Calendar;

public class AlarmFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{

    /**
     * Set in onAttach and called by onTimeSet.
     */
    private OnCompleteListener mListener;
    public static final String TAG= "TestClass";
    Window.Callback callback;
    int myHour, myMinute;
    long howMany;
    int color;
    final int DIALOG=1;

    public interface OnCompleteListener{
        public void onComplete (int hour, int minute);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects an int under "color" in the arguments; a missing key reads as 0, which matches
        // no case below and is passed on unchanged as the theme id.
        color=getArguments().getInt("color");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    try{
        // A host that does not implement the interface fails here, at attach time, instead of when
        // a time is picked.
        this.mListener=(OnCompleteListener)activity;
    }
    catch (ClassCastException e){
        throw new ClassCastException(activity.toString()+" must implement OnCompleteListener");
    }
    }

    @Override
public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        int hour=c.get(Calendar.HOUR_OF_DAY);
        int minute =c.get(Calendar.MINUTE);
        // convert the color number into a dialog theme
        switch (color){
            // Numbers 1–11 share four styles, e.g. 5 gives green and 11 white; after the switch
            // the field holds the style id, not the number.
            case 1:color =R.style.MyDialogThemeRed;
                break;
            case 2: color =R.style.MyDialogThemeBlue;
                break;
            case 3: color=R.style.MyDialogThemeGreen;
                break;
            case 4: color =R.style.MyDialogThemeWhite;
                break;
            case 5:color=R.style.MyDialogThemeGreen;
                break;
            case 6:color=R.style.MyDialogThemeWhite;
                break;
            case 7:color=R.style.MyDialogThemeRed;
                break;
            case 8:color=R.style.MyDialogThemeBlue;
                break;
            case 9:color=R.style.MyDialogThemeRed;
                break;
            case 10:color=R.style.MyDialogThemeBlue;
                break;
            case 11:color=R.style.MyDialogThemeWhite;
                break;


                        }
        // The 24-hour mode follows the device setting, and this fragment receives the onTimeSet
        // callback.
        return new TimePickerDialog(getActivity(), color,this,hour,minute,DateFormat.is24HourFormat(getActivity()));
    }
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        myHour = hourOfDay;
        myMinute = minute;
        // hourOfDay is in the 0–23 range.
        mListener.onComplete(myHour,myMinute);
        Log.d(TAG,"AlarmFragment: onTimeSet");
    }

}
