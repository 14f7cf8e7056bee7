/*
 * Hosts two feed lists, hot and new, as child fragments in one container and shows one at a time.
 * setSelected creates the requested list on first use, finds lists that already exist by their
 * feed_ tags, shows the requested one and hides the other. The public statics carry the current
 * channel, the post-sent flag and the chosen channels to other classes. setTagList pushes new
 * channels to every list created so far.
 */
package com.velvato.exp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvato.common.data.SpecialtyChannelData;
import com.velvato.exp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 绿石圈：热门（0）与最新（1）两个动态列表，由MainActivity标题栏切换
 */
public class VelvaToCircleFragment extends Fragment {

    /** 当前频道 */
    public static int FEED_TAG = 0;
    /** 发布动态成功后，最新列表回到前台时刷新 */
    public static boolean IS_SEND_FEED_SUCCESS = false;
    /** 选中的频道 */
    public static List<SpecialtyChannelData> SPECIALTY_LIST = new ArrayList<SpecialtyChannelData>();

    /**
     * Index 0 is the hot list and 1 is the new list; setSelected only handles these two.
     */
    private static final int[] TYPES = { VelvaToCircleFeedListFragment.TYPE_HOT, VelvaToCircleFeedListFragment.TYPE_NEW };

    private VelvaToCircleFeedListFragment[] mFragments = new VelvaToCircleFeedListFragment[2];
    /**
     * Remembered so that a selection made before the view exists is applied in onActivityCreated.
     */
    private int mSelected = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_velva_to_circle, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setSelected(mSelected);
    }

    /**
     * 显示第index个列表（0 热门，1 最新），首次显示时才创建
     */
    public void setSelected(int index) {
        mSelected = index;
        // Without a view there is no container yet, so the index is kept for onActivityCreated.
        if (getView() == null) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (mFragments[i] == null) {
                // After recreation the child manager restores the lists under their tags, so they
                // are reused instead of being added twice.
                mFragments[i] = (VelvaToCircleFeedListFragment) getChildFragmentManager().findFragmentByTag("feed_" + i);
            }
        }
        if (mFragments[index] == null) {
            mFragments[index] = VelvaToCircleFeedListFragment.newInstance(TYPES[index], null, null, null, false);
            transaction.add(R.id.velva_to_circle_container, mFragments[index], "feed_" + index);
        } else {
            transaction.show(mFragments[index]);
        }
        // 1 - index is the other list: 0 hides 1, and 1 hides 0.
        if (mFragments[1 - index] != null) {
            transaction.hide(mFragments[1 - index]);
        }
        // Does not throw if state has already been saved, though the change can then be lost.
        transaction.commitAllowingStateLoss();
    }

    public VelvaToCircleFeedListFragment getFragment(int index) {
        return mFragments[index];
    }

    public void setTagList(ArrayList<SpecialtyChannelData> tagList) {
        // Copies the new channels into the shared list, then updates each existing feed; lists not
        // yet created are not called here.
        SPECIALTY_LIST.clear();
        SPECIALTY_LIST.addAll(tagList);
        for (VelvaToCircleFeedListFragment fragment : mFragments) {
            if (fragment != null) {
                fragment.setTagList(tagList);
            }
        }
    }
}
