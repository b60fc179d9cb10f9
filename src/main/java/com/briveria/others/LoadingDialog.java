/*
 * Shows a frameless dialog whose heading, message and optional spinner come from its arguments
 * Bundle. Callers must set the arguments before show, using the keys "headingText", "messageText"
 * and "showLoading". A static flag shared by every LoadingDialog lets only one be shown at a time,
 * until onDismiss clears it.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briveria.findru.R;

public class LoadingDialog extends android.support.v4.app.DialogFragment {

    private TextView heading;
    private TextView message;
    private ProgressBar loadingProgressBar;
    private static boolean loadingDialogShown = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup itemsPanel, Bundle bundle) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = layoutInflater.inflate(R.layout.layout_loading_dialog, itemsPanel);
        heading = (TextView) view.findViewById(R.id.loadingHeading);
        message = (TextView) view.findViewById(R.id.loadingMessage);
        loadingProgressBar = (ProgressBar) view.findViewById(R.id.loadingProgressBar);
        // getArguments must not return null here. A missing "showLoading" key reads as false,
        // which hides the progress bar.
        boolean showProgressBar = this.getArguments().getBoolean("showLoading");
        if(!showProgressBar){
            loadingProgressBar.setVisibility(View.GONE);
        }
        String fonts = "fonts/century gothic.ttf";
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), fonts);
        heading.setTypeface(type);
        // getString returns null for a missing key, so the caller must supply both text keys.
        heading.setText(this.getArguments().getString("headingText"));
        message.setTypeface(type);
        message.setText(this.getArguments().getString("messageText"));
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // There is no try/catch here, so an exception from super.show reaches the caller and
        // leaves the flag false.
        if(!loadingDialogShown){
            setStyle(DialogFragment.STYLE_NO_FRAME,R.style.CustomDialog);
            super.show(manager, tag);
            loadingDialogShown=true;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        loadingDialogShown=false;
        super.onDismiss(dialog);
    }
}
