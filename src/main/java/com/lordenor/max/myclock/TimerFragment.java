/*
 * Dialog for picking a countdown length in hours, minutes and seconds, themed from a color number
 * in the "color" argument, that reports the choice to the host activity. onAttach casts the host
 * to OnCompleteNumberListener and onCreate reads the color; onCreateDialog maps it to a style and
 * divider color, inflates the picker layout and wires three NumberPickers whose listeners copy
 * each new value into hour, minut and sec. OK passes those fields on unless all are zero, and
 * Cancel just closes the dialog.
 */
package com.lordenor.max.myclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class TimerFragment extends DialogFragment {
    /**
     * Host activity callback, set in onAttach and called by the OK button.
     */
    private OnCompleteNumberListener nListener;
    public static final String TAG ="TestClass";
    public static int SCROLL_STATE_TOUCH_SCROLL=1;
    private NumberPicker numberPickerHours,numberPickerMinutes, numberPickerSeconds;
    View timerView;
    AlertDialog.Builder timerDialog;
    int color;
    /**
     * Divider color for the pickers; it stays 0, fully transparent, for a number outside 1–11.
     */
    int divColor;

    /**
     * Picked values, starting at 0 and changed only by the picker listeners; OK reads these rather
     * than the pickers.
     */
    int hour, minut, sec;





    public interface OnCompleteNumberListener{
        public void onComplete(int hour, int minute, int second);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "color" key reads as 0, which takes the default branch and leaves theme id 0.
        color=getArguments().getInt("color");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            this.nListener=(TimerFragment.OnCompleteNumberListener)activity;
        }
        catch (ClassCastException e){
            throw new ClassCastException(activity.toString()+" must implement OnCompleteListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //convert color into theme
        switch (color){
            // Numbers 1–11 share four styles, each paired with a divider color; e.g. 7 gives the
            // red style and a red divider, 11 the white ones.
            case 1:color =R.style.MyDialogThemeRed;
                divColor= Color.RED;
                break;
            case 2: color =R.style.MyDialogThemeBlue;
                divColor=Color.BLUE;
                break;
            case 3: color=R.style.MyDialogThemeGreen;
                divColor=Color.GREEN;
                break;
            case 4: color =R.style.MyDialogThemeWhite;
                divColor=Color.WHITE;
                break;
            case 5: color =R.style.MyDialogThemeGreen;
                divColor=Color.GREEN;
                break;
            case 6: color =R.style.MyDialogThemeWhite;
                divColor=Color.WHITE;
                break;
            case 7: color =R.style.MyDialogThemeRed;
                divColor=Color.RED;
                break;
            case 8: color =R.style.MyDialogThemeBlue;
                divColor=Color.BLUE;
                break;
            case 9: color =R.style.MyDialogThemeRed;
                divColor=Color.RED;
                break;
            case 10: color=R.style.MyDialogThemeBlue;
                divColor=Color.BLUE;
                break;
            case 11: color=R.style.MyDialogThemeWhite;
                divColor=Color.WHITE;
                break;
            default:
                break;
        }

        // The builder works on a context wrapped with the chosen style, so the dialog uses that
        // style.
        timerDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),color));
        // Inflated without a parent; the layout has to provide the three picker ids used below.
        timerView=getActivity().getLayoutInflater().inflate(R.layout.timer_dialog_layout,null);
        timerDialog.setView(timerView);

        // Both buttons share one listener, which acts only on the positive button.
        timerDialog.setNegativeButton(R.string.cancel,timerDialogClickListenner);
        timerDialog.setPositiveButton(R.string.ok,timerDialogClickListenner);
        numberPickerHours = (NumberPicker) timerView.findViewById(R.id.number_picker_hours);
        numberPickerMinutes = (NumberPicker) timerView.findViewById(R.id.number_picker_minutes);
        numberPickerSeconds = (NumberPicker) timerView.findViewById(R.id.number_picker_seconds);
        //make divider color same as theme
        setDividerColor(numberPickerHours,divColor);
        setDividerColor(numberPickerMinutes,divColor);
        setDividerColor(numberPickerSeconds,divColor);

        // setup number of hours to 24
        numberPickerHours.setMinValue(0);
        // Hours span 0 to 24, and with wrapping, scrolling past one end continues at the other.
        numberPickerHours.setMaxValue(24);
        numberPickerHours.setWrapSelectorWheel(true);
        numberPickerHours.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
            }
        });
        NumberPicker.OnValueChangeListener hoursChangedListenner=new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Keeps hour in step with the wheel, since the OK handler reads the field.
                hour=newVal;

            }
        };
        numberPickerHours.setOnValueChangedListener(hoursChangedListenner);

        numberPickerMinutes.setMinValue(0);
        // Minutes and seconds both span 0 to 60.
        numberPickerMinutes.setMaxValue(60);
        numberPickerMinutes.setWrapSelectorWheel(true);
        NumberPicker.OnValueChangeListener minutesChangedListenner=new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minut=newVal;

            }
        };
        numberPickerMinutes.setOnValueChangedListener(minutesChangedListenner);


        numberPickerSeconds.setMinValue(0);
        numberPickerSeconds.setMaxValue(60);
        numberPickerSeconds.setWrapSelectorWheel(true);
        NumberPicker.OnValueChangeListener secondsChangedListenner=new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                sec=newVal;
            }
        };
        numberPickerSeconds.setOnValueChangedListener(secondsChangedListenner);

        return timerDialog.create();
    }
    /**
     * A field initializer, so the listener exists before onCreateDialog attaches it.
     */
    DialogInterface.OnClickListener timerDialogClickListenner=new  DialogInterface.OnClickListener(){


        public void onClick(DialogInterface dialog, int which) {

            // Only BUTTON_POSITIVE has a case; Cancel falls through and the dialog just closes.
            switch (which){
                case Dialog.BUTTON_POSITIVE:

                    // 0:0:0 sends nothing; any non-zero part, such as 0:0:5, is passed to the
                    // host.
                    if (hour==0 && minut==0 && sec==0){
                    }
                    else {//at least one of the values is not 0

                        nListener.onComplete(hour,minut,sec);
                        Log.d(TAG,"TimerFragment: onTimeSet");
                    }

                    break;
            }
        }
    };

    // sets the private selection divider of the picker through reflection
    private void setDividerColor(NumberPicker picker, int color) {

        // Searches the fields NumberPicker itself declares for one named "mSelectionDivider"; if
        // none is found the picker is left as it is.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                // The field is private, so access has to be opened before writing it.
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    // Replaces the divider drawable with a solid ColorDrawable of the given color.
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops after the first matching field.
                break;
            }
        }
    }

}
