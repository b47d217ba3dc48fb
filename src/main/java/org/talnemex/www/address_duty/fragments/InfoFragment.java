/*
 * Shows the static info_layout screen: the view is inflated without attaching it to the container,
 * then kept in v and returned.
 */
package org.talnemex.www.address_duty.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.talnemex.www.address_duty.R;

public class InfoFragment extends Fragment {
    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return v = inflater.inflate(R.layout.info_layout, container, false);
    }
}
