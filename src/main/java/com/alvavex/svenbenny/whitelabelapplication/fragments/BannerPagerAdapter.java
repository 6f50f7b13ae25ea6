/*
 * Supplies one BannerFragment per banner so a view pager can page through the banners. The adapter
 * keeps the list reference it is given and reads it on each call.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvavex.svenbenny.serviceplus.pojos.Banner;

import java.util.List;

final class BannerPagerAdapter extends FragmentPagerAdapter {

	public BannerPagerAdapter(final IssuesFragment issuesFragment, final FragmentManager fm, final List<Banner> banners) {
		super(fm);
		this.issuesFragment = issuesFragment;
		this.banners = banners;
	}
	
	
	
	final IssuesFragment issuesFragment;
	
	
	
	@Override
	public Fragment getItem(final int position) {
		// position must lie between 0 and getCount() - 1.
		return BannerFragment.newInstance(banners.get(position));
	}
	
	
	
	@Override
	public int getCount() {
		// A null banner list counts as zero pages, so the pager shows nothing instead of throwing.
		return banners != null ? banners.size() : 0;
	}
	
	
	
	List<Banner> banners;
	

}
