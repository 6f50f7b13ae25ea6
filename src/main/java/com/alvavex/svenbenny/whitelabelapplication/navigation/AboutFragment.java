/*
 * Builds the About screen from about_fragment. It sets the action bar title, fills the version
 * view with the package's versionName formatted through the about_version string, and wires a
 * button that shows LicensesFragment as a dialog tagged licenses. A failed version lookup is only
 * logged, and the version view keeps whatever the layout gives it.
 */
package com.alvavex.svenbenny.whitelabelapplication.navigation;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.fragments.BaseFragment;
import com.alvavex.svenbenny.applib.fragments.LicensesFragment;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import woodland.exploremore.R;

/**
 * The About screen: the app's name and version, and a button that shows the licenses.
 */
public final class AboutFragment extends BaseFragment {

    static final String TAG = AboutFragment.class.getSimpleName();

    public AboutFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setActionBarTitle(R.string.about_title);
        final View view = inflateLayout(R.layout.about_fragment, container, false);
        try {
            // Flags 0 ask getPackageInfo for no extra data, since only versionName is read.
            final String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            ((TextView) view.findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "Unable to read the app version", e);
        }
        view.findViewById(R.id.about_licenses_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LicensesFragment.newInstance().show(getFragmentManager(), "licenses");
            }
        });
        return view;
    }
}
