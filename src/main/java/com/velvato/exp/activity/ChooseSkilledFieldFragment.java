/*
 * Declares only the callback a host implements to receive the chosen skilled fields as integers.
 */
package com.velvato.exp.activity;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * 选择擅长领域
 */
public class ChooseSkilledFieldFragment extends Fragment {
    public interface SelectSkilledFieldListener {
        void selectSkilledField(ArrayList<Integer> skilledFields);
    }
}
