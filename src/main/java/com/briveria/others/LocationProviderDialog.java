/*
 * Tells the user which location sources are on and offers a button to the system location
 * settings. The "locationServicesEnabled" argument picks one of two layouts: a provider list with
 * GPS, network and Wi-Fi rows, or a single location-services message. Both layouts share the
 * providerSettings button, whose size is set as a share of the screen. show is gated by two static
 * flags. One is cleared on dismiss, and the other, once raised, stops any later display.
 */
package com.briveria.others;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveria.findru.R;
import com.briveria.utils.SharedData;

public class LocationProviderDialog extends DialogFragment {

    /**
     * Raised by show and cleared by onDismiss. While it is true, further show calls do nothing.
     */
    private static boolean locationproviderDialogShown = false;
    /**
     * Public and static. Once it is true, show no longer calls super.show, so the dialog appears
     * at most once while the flag stays true.
     */
    public static boolean isShownFirstTime = false;
    private ImageView gpsCheckImage;
    private ImageView networkCheckImage;
    private ImageView wifiCheckImage;
    private RelativeLayout.LayoutParams buttonParams;
    private RelativeLayout.LayoutParams dialogParams;
    private RelativeLayout dialogView;
    private Button settingsButton;
    private View view;
    TextView providerHeading,providerText;
    TextView gpsText,networkText,wifiText;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup itemsPanel, Bundle bundle) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        String fonts = "fonts/century gothic.ttf";
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), fonts);
        // getArguments must not return null. A missing key reads as false, which selects the
        // location-services layout.
        boolean isLocationServiceEnabled = getArguments().getBoolean("locationServicesEnabled");
        if(isLocationServiceEnabled){
            view = layoutInflater.inflate(R.layout.layout_provider_dialog, itemsPanel);
            providerHeading = (TextView)view.findViewById(R.id.providerHeader);
            providerHeading.setTypeface(type);
            providerText = (TextView)view.findViewById(R.id.providerText);
            providerText.setTypeface(type);
            gpsText = (TextView)view.findViewById(R.id.gpsText);
            gpsText.setTypeface(type);
            networkText = (TextView)view.findViewById(R.id.networkText);
            networkText.setTypeface(type);
            wifiText = (TextView)view.findViewById(R.id.wifiText);
            wifiText.setTypeface(type);
            dialogView = (RelativeLayout)view.findViewById(R.id.providerDialog);
            dialogParams = (RelativeLayout.LayoutParams)dialogView.getLayoutParams();
            dialogParams.width = (85 * SharedData.getScreenWidth(getActivity())/100);
            dialogView.setLayoutParams(dialogParams);
            gpsCheckImage = (ImageView)view.findViewById(R.id.gpsImage);
            // Each source row changes its image only when its argument is true. A false or missing
            // value keeps the image the layout defines.
            boolean gps = getArguments().getBoolean("gps");
            if(gps){
                gpsCheckImage.setImageResource(R.drawable.done);
            }
            networkCheckImage = (ImageView)view.findViewById(R.id.networkImage);
            boolean network = getArguments().getBoolean("network");
            if(network){
                networkCheckImage.setImageResource(R.drawable.done);
            }
            wifiCheckImage = (ImageView)view.findViewById(R.id.wifiImage);
            boolean wifi = getArguments().getBoolean("wifi");
            if(wifi){
                wifiCheckImage.setImageResource(R.drawable.done);
            }
        }
        else{
            view = layoutInflater.inflate(R.layout.layout_locationservice_dialog, itemsPanel);
            providerHeading = (TextView)view.findViewById(R.id.locationServiceHeader);
            providerHeading.setTypeface(type);
            providerText = (TextView)view.findViewById(R.id.locationServiceText);
            providerText.setTypeface(type);
            dialogView = (RelativeLayout)view.findViewById(R.id.serviceDialog);
            dialogParams = (RelativeLayout.LayoutParams)dialogView.getLayoutParams();
            dialogParams.width = (85 * SharedData.getScreenWidth(getActivity())/100);
            dialogView.setLayoutParams(dialogParams);
        }
        // Looked up after either branch, so both layouts must contain a providerSettings button.
        settingsButton = (Button)view.findViewById(R.id.providerSettings);
        settingsButton.setTypeface(type);
        buttonParams = (RelativeLayout.LayoutParams)settingsButton.getLayoutParams();
        // The button is 7% of the screen height tall and 60% of the screen width wide, in integer
        // pixels. A screen 1080 wide and 1920 high gives height 134 and width 648.
        buttonParams.height = (7 * SharedData.getScreenHeight(getActivity())/100);
        buttonParams.width = (60 * SharedData.getScreenWidth(getActivity())/100);
        settingsButton.setLayoutParams(buttonParams);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, which runs onDismiss and clears locationproviderDialogShown,
                // and then opens the system location source settings screen.
                LocationProviderDialog.this.getDialog().dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception is printed and swallowed. If super.show throws, neither flag is set.
        try{
        // When isShownFirstTime is already true, the inner block is skipped but
        // locationproviderDialogShown is still set to true. That flag is cleared only by
        // onDismiss.
        if(!locationproviderDialogShown){
            if(!isShownFirstTime) {
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
                super.show(manager, tag);
                isShownFirstTime = true;
            }
            locationproviderDialogShown=true;
        }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        locationproviderDialogShown=false;
        super.onDismiss(dialog);
    }
}
