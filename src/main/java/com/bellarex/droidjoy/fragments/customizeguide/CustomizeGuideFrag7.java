/*
 * Shows the fixed layout customize_guide_layout_frag7 as a fragment's whole view, with no state,
 * arguments or handlers.
 */
package com.bellarex.droidjoy.fragments.customizeguide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellarex.droidjoy.R;

public class CustomizeGuideFrag7 extends Fragment {
    public CustomizeGuideFrag7() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        // False lets the fragment manager attach the view itself; the container only supplies
        // layout parameters.
        return inflater.inflate(R.layout.customize_guide_layout_frag7, container, false);
    }
}
