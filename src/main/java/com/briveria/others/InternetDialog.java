/*
 * Shows a fixed "No Internet Connection" message in a frameless dialog 75% as wide as the screen.
 * show is guarded by a static flag shared by every instance. The flag is set after a successful
 * show and cleared in onDismiss, so calls made while the dialog is visible are ignored.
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

public class InternetDialog extends DialogFragment{

    private TextView heading;
    private TextView message;
    private static boolean internetDialogShown = false;
    private RelativeLayout dialogView;
    private RelativeLayout.LayoutParams dialogParams;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup itemsPanel, Bundle bundle) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = layoutInflater.inflate(R.layout.layout_internet_dialog,itemsPanel);
        heading = (TextView) view.findViewById(R.id.heading);
        message = (TextView) view.findViewById(R.id.message);
        dialogView = (RelativeLayout)view.findViewById(R.id.internetDialog);
        dialogParams = (RelativeLayout.LayoutParams)dialogView.getLayoutParams();
        // Multiplies before dividing, so integer math keeps precision: a screen 1080 pixels wide
        // gives 75 * 1080 / 100 = 810.
        dialogParams.width = (75 * SharedData.getScreenWidth(getActivity())/100);
        dialogView.setLayoutParams(dialogParams);
        String fonts = "fonts/century gothic.ttf";
        // The typeface is read from the app's assets each time the view is created.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), fonts);
        heading.setTypeface(type);
        heading.setText("No Internet Connection");
        message.setTypeface(type);
        message.setText("Unable to connect to server due to slow internet connection or no internet connection.");
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception on the show path is printed and swallowed. Because the flag is set after
        // super.show, a failed call leaves it false and a later call can try again.
        try{

        if(!internetDialogShown){
            setStyle(DialogFragment.STYLE_NO_FRAME,R.style.CustomDialog);
            super.show(manager, tag);
            internetDialogShown=true;
        }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        internetDialogShown=false;
        super.onDismiss(dialog);
    }
}
