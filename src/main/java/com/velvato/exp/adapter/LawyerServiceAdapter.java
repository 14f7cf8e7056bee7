/*
 * Pages four lawyer-service fragments in a ViewPager: consultation, document, agency and private
 * lawyer. All four are created once in the constructor, and the first three share one Bundle
 * instance as arguments. updateDate pushes a fee list into each fragment by fixed index.
 * instantiateItem replaces each list entry with the fragment the FragmentManager actually
 * attaches, which can be a previously restored instance, so that updateDate reaches the fragment
 * on screen.
 */
package com.velvato.exp.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.velvato.exp.activity.AgencyFragment;
import com.velvato.exp.activity.ConsultationFragment;
import com.velvato.exp.activity.DocumentFragment;
import com.velvato.exp.activity.PrivateLawyerFragment;
import com.velvato.exp.data.Fee;

import java.util.ArrayList;
import java.util.List;

public class LawyerServiceAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragmentlist = new ArrayList<Fragment>();
	Bundle fee_bundle = new Bundle();

	public LawyerServiceAdapter(FragmentManager fm) {
		super(fm);
		initialzeFragments(fee_bundle);
	}

	private void initialzeFragments(Bundle fee_bundle) {
		Fragment ft1 = new ConsultationFragment();
		ft1.setArguments(fee_bundle);
		fragmentlist.add(ft1);

		Fragment ft2 = new DocumentFragment();
		ft2.setArguments(fee_bundle);
		fragmentlist.add(ft2);

		Fragment ft3 = new AgencyFragment();
		ft3.setArguments(fee_bundle);
		fragmentlist.add(ft3);

		Fragment ft4 = new PrivateLawyerFragment(); // 私人律师
		fragmentlist.add(ft4);
	}

	/**
	 * The casts depend on the list order set in initialzeFragments: index 0 consultation, 1
	 * document, 2 agency, 3 private lawyer.
	 */
	public void updateDate(ArrayList<Fee> feeList) {
		ConsultationFragment ft1 = (ConsultationFragment) fragmentlist.get(0);
		ft1.UpdateConsultationDate(feeList);

		DocumentFragment ft2 = (DocumentFragment) fragmentlist.get(1);
		ft2.UpdateConsultationDate(feeList);

		AgencyFragment ft3 = (AgencyFragment) fragmentlist.get(2);
		ft3.UpdateConsultationDate(feeList);

		PrivateLawyerFragment ft4 = (PrivateLawyerFragment) fragmentlist.get(3);
		ft4.UpdateConsultationDate(feeList);
	}

	@Override
	public Fragment getItem(int position) {
		// Positions outside 0 to 3 return null.
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = fragmentlist.get(0);
			break;

		case 1:
			fragment = fragmentlist.get(1);
			break;

		case 2:
			fragment = fragmentlist.get(2);
			break;
		case 3:
			fragment = fragmentlist.get(3);
			break;
		}
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// Keeps the list pointing at the attached fragment; position must be below four, the list
		// size, or set throws.
		fragmentlist.set(position, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return fragmentlist.size();
	}

}
