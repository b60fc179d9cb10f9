/*
 * Lets the user pick one of four Google Map types from a frameless dialog tied to a navigation
 * drawer. The caller must pass the map, the drawer layout and the drawer view through setInstance
 * before any button is tapped, because the click handler uses all three. Tapping a button sets the
 * map type, dismisses the dialog and closes the drawer. A static flag shared by every instance
 * blocks a second show until onDismiss.
 */
package com.briveria.others;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.briveria.findru.R;

public class MapViewDialog extends DialogFragment {

    private Button normalMapBtn;
    private Button satelliteMapBtn;
    private Button hybridMapBtn;
    private Button terrainMapBtn;
    private static boolean mapViewDialogShown = false;
    GoogleMap googleMap = null;
    DrawerLayout drawerLayout = null;
    RelativeLayout drawerView = null;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup itemsPanel, Bundle bundle) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = layoutInflater.inflate(R.layout.layout_mapview, itemsPanel);
        normalMapBtn = (Button) view.findViewById(R.id.normalMap);
        satelliteMapBtn = (Button) view.findViewById(R.id.satelliteMap);
        hybridMapBtn = (Button) view.findViewById(R.id.hybridMap);
        terrainMapBtn = (Button) view.findViewById(R.id.terrainMap);
        // Each button gets its own listener object. They all behave the same because the handler
        // branches on the clicked view's id.
        normalMapBtn.setOnClickListener(new MapDialogClickListener());
        satelliteMapBtn.setOnClickListener(new MapDialogClickListener());
        hybridMapBtn.setOnClickListener(new MapDialogClickListener());
        terrainMapBtn.setOnClickListener(new MapDialogClickListener());
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!mapViewDialogShown) {
            setStyle(DialogFragment.STYLE_NO_FRAME,R.style.CustomDialog);
            super.show(manager, tag);
            mapViewDialogShown = true;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mapViewDialogShown = false;
        super.onDismiss(dialog);
    }

    /**
     * Stores references only. Without this call the fields stay null and any button click fails.
     */
    public void setInstance(GoogleMap googleMap, DrawerLayout drawerLayout, RelativeLayout drawerView) {
        this.googleMap = googleMap;
        this.drawerLayout = drawerLayout;
        this.drawerView = drawerView;
    }

    /**
     * An inner class, not a static one, so it can reach the enclosing dialog and the fields set by
     * setInstance.
     */
    public class MapDialogClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // An id that matches none of the cases leaves the map type unchanged, but the dialog
            // is still dismissed and the drawer still closed.
            switch (view.getId()) {
                case R.id.normalMap:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case R.id.satelliteMap:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case R.id.hybridMap:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                case R.id.terrainMap:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
            }
            // The dismiss runs onDismiss, which clears the shown flag, before the drawer holding
            // drawerView is closed.
            MapViewDialog.this.getDialog().dismiss();
            drawerLayout.closeDrawer(drawerView);
        }
    }
}
