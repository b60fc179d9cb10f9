package com.briveria.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.briveria.fragments.RequestReceivedFragment;
import com.briveria.fragments.RequestSentFragment;

/**
 * The two pages of FriendRequest, in the order of its tabs: received, then sent requests.
 */
public class RequestPagerAdapter extends FragmentPagerAdapter {

	public RequestPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		if (index == 0) {
			return new RequestReceivedFragment();
		}
		return new RequestSentFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
