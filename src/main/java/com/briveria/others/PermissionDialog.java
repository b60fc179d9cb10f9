/*
 * Base class for permission prompts. Subclasses supply what the accept and cancel buttons do, and
 * this class builds the view from the "permissionHeading" and "permissionMessage" arguments. The
 * buttons only call the abstract methods and never dismiss the dialog themselves, so a subclass
 * must dismiss it if it should close.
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
import android.widget.Button;
import android.widget.TextView;

import com.briveria.findru.R;

public abstract class PermissionDialog extends DialogFragment {

    private TextView heading;
    private TextView message;
    Button accept, cancel;
    /**
     * Private static in the abstract base, so one flag covers every subclass. While any permission
     * dialog is shown, show on any other one is ignored.
     */
    private static boolean permissionDialogShown = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup itemsPanel, Bundle bundle) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view;

        view = layoutInflater.inflate(R.layout.layout_permission_dialog, itemsPanel);
        String fonts = "fonts/century gothic.ttf";
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), fonts);

        heading = (TextView) view.findViewById(R.id.permissionHeading);
        // Arguments must be set before show. getString returns null for a missing key.
        heading.setText(getArguments().getString("permissionHeading"));
        heading.setTypeface(type);

        message = (TextView) view.findViewById(R.id.permissionMessage);
        message.setText(getArguments().getString("permissionMessage"));
        message.setTypeface(type);

        cancel = (Button) view.findViewById(R.id.cancelBtn);
        accept = (Button) view.findViewById(R.id.accept);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelClicked();
            }
        });

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptClicked();
            }
        });

        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!permissionDialogShown) {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
            super.show(manager, tag);
            permissionDialogShown = true;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        permissionDialogShown = false;
        super.onDismiss(dialog);
    }

    /**
     * Called from the cancel button's click listener on the UI thread. The dialog stays open
     * unless the implementation dismisses it.
     */
    public abstract void cancelClicked();

    /**
     * Called from the accept button's click listener, under the same rule as cancelClicked.
     */
    public abstract void acceptClicked();

}
