package com.briveria.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.briveria.fragments.AddFriendFragment;
import com.briveria.fragments.FriendListFragment;

/**
 * The two pages of Friends, in the order of its tabs: the friend list, then adding friends.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		if (index == 0) {
			return new FriendListFragment();
		}
		return new AddFriendFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
