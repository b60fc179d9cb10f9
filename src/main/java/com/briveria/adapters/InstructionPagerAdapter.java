/*
 * Feeds a pager its instruction pages. getItem puts the drawable id for a position into a Bundle
 * and hands it to a new InstructionPage, whose onCreateView reads it back and shows it in a plain
 * ImageView.
 */
package com.briveria.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briveria.findru.R;

/**
 * The pages of the instruction screen, one image each.
 */
public class InstructionPagerAdapter extends FragmentPagerAdapter {

	private static final int[] PAGES = { R.drawable.instruction1, R.drawable.instruction2 };

	public InstructionPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Bundle args = new Bundle();
		// The image travels through fragment arguments rather than a constructor, so a fragment
		// the system recreates still finds its image.
		args.putInt("image", PAGES[position]);
		Fragment page = new InstructionPage();
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		// The page count follows the array, so each drawable added to PAGES adds a page.
		return PAGES.length;
	}

	public static class InstructionPage extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView image = new ImageView(getActivity());
			image.setImageResource(getArguments().getInt("image"));
			return image;
		}
	}
}
