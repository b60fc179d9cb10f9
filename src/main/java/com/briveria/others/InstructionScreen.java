/*
 * Shows an instruction dialog whose pages come from InstructionPagerAdapter, with prev, next and
 * close buttons. show displays it only while a static flag shared by all instances is false, and
 * then sets the flag. onDismiss clears the flag, so a second show call while one dialog is open
 * does nothing. The prev and next buttons move the pager by one page, and their visibility is
 * recomputed from the current page each time the pager's scroll state changes.
 */
package com.briveria.others;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.briveria.adapters.InstructionPagerAdapter;
import com.briveria.findru.R;

public class InstructionScreen extends DialogFragment {

    private ViewPager viewPager = null;
    private InstructionPagerAdapter instructionPagerAdapter;
    /**
     * Static, so it guards across every InstructionScreen instance, not only this one.
     */
    private static boolean instructionDialogShown = false;
    Button prev, next, close;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup itemsPanel, Bundle bundle) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = layoutInflater.inflate(R.layout.layout_instruction_screen, itemsPanel);
        viewPager = (ViewPager) view.findViewById(R.id.dialogPager);
        instructionPagerAdapter = new InstructionPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(instructionPagerAdapter);
        viewPager.setCurrentItem(0);
        prev = (Button) view.findViewById(R.id.prev);
        next = (Button) view.findViewById(R.id.next);
        close = (Button) view.findViewById(R.id.inst_close);
        // The pager starts on page 0, so the back button stays hidden until the pager first
        // changes scroll state.
        prev.setVisibility(View.INVISIBLE);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Runs on every scroll state change, whether from swipes or from the animated
                // moves of prev and next. Page 0 hides prev, page 1 hides next, and any other page
                // shows both.
                if (viewPager.getCurrentItem()==0){
                    prev.setVisibility(View.INVISIBLE);
                    next.setVisibility(View.VISIBLE);
                }
                else if (viewPager.getCurrentItem()==1){
                    next.setVisibility(View.INVISIBLE);
                    prev.setVisibility(View.VISIBLE);
                }
                else{
                    prev.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);
                }
            }


        });
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The true argument animates the move, which also drives the scroll state
                // callbacks that update the buttons.
                viewPager.setCurrentItem(viewPager.getCurrentItem()-1,true);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1,true);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing through the dialog still reaches onDismiss, which clears the shown
                // flag.
                InstructionScreen.this.getDialog().dismiss();
            }
        });
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if(!instructionDialogShown){
            setStyle(DialogFragment.STYLE_NO_FRAME,R.style.InstructionDialog);
            super.show(manager, tag);
            // Set after super.show, so the flag is raised only once the show call has returned.
            instructionDialogShown=true;
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        instructionDialogShown=false;
        super.onDismiss(dialog);
    }
}
