/*
 * Inflates the about-the-game layout for its slot in OptionsActivity, without attaching it, since
 * the fragment manager adds the view.
 */
package com.abc.alessandro.castup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class OptionsFragmentAbout extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_the_game, container, false);
    }
}
