/*
 * Shows a fixed message saying the device could not get a location, in a frameless dialog 80% as
 * wide as the screen. It reuses the internet dialog's layout and view ids and changes only the
 * width and the text. show raises a static flag shared by every instance and onDismiss clears it,
 * so a second show while one dialog is open is ignored.
 */
package com.briveria.others;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveria.findru.R;
import com.briveria.utils.SharedData;

/*
*
* This dialog is used if while retreiving location we get location as null
*
* */
public class LocationNullDialog extends DialogFragment{

    private TextView heading;
    private TextView message;
    private static boolean locationNullDialogShown = false;
    private RelativeLayout dialogView;
    private RelativeLayout.LayoutParams dialogParams;


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup itemsPanel, Bundle bundle) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Depends on layout_internet_dialog keeping the heading, message and internetDialog ids,
        // because this dialog looks them up too.
        View view = layoutInflater.inflate(R.layout.layout_internet_dialog,itemsPanel);
        heading = (TextView) view.findViewById(R.id.heading);
        message = (TextView) view.findViewById(R.id.message);
        dialogView = (RelativeLayout)view.findViewById(R.id.internetDialog);
        dialogParams = (RelativeLayout.LayoutParams)dialogView.getLayoutParams();
        // The width is 80 * screenWidth / 100 in integer pixels, so a width of 1080 gives 864.
        dialogParams.width = (80 * SharedData.getScreenWidth(getActivity())/100);
        dialogView.setLayoutParams(dialogParams);
        String fonts = "fonts/century gothic.ttf";
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), fonts);
        heading.setTypeface(type);
        heading.setText("Unable to retreive Location");
        message.setTypeface(type);
        message.setText("Your device is unable to retreive location. Make sure you have turned ON Location services in settings. Please restart application. If the problem persists restart your device");
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // There is no try/catch here, so an exception from super.show propagates and leaves the
        // flag false.
        if(!locationNullDialogShown){
            setStyle(DialogFragment.STYLE_NO_FRAME,R.style.CustomDialog);
            super.show(manager, tag);
            locationNullDialogShown=true;
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        locationNullDialogShown=false;
        super.onDismiss(dialog);
    }
}
