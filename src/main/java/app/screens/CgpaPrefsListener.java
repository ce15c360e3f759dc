/*
 * Refreshes GpaFragment when the "cgpa" or "totalCredits" preference changes, but only while the
 * fragment is added and still has a view. The refresh is posted through runOnUiThread.
 */
package app.screens;

import android.content.SharedPreferences;

public final class CgpaPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final GpaFragment fragment;

    public CgpaPrefsListener(GpaFragment gpaFragment) {
        this.fragment = gpaFragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        GpaFragment gpaFragment = this.fragment;
        if (("cgpa".equals(str) || "totalCredits".equals(str)) && gpaFragment.getView() != null && gpaFragment.isAdded()) {
            gpaFragment.requireActivity().runOnUiThread(new androidx.activity.b_2(gpaFragment, 14));
        }
    }
}
