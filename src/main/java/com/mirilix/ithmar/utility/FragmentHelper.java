package com.mirilix.ithmar.utility;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.mirilix.ithmar.R;

/**
 * Shows fragments in the main container; every change goes on the back stack.
 */
public class FragmentHelper {

    public void fragmentReplacer(FragmentActivity activity, Fragment fragment) {
        // commit() throws once the activity's state is saved, so call these only while the
        // activity is active.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void fragmentReplacerWithBundle(FragmentActivity activity, Fragment fragment, Bundle bundle) {
        // Set before the transaction so the fragment has its arguments when it is created.
        fragment.setArguments(bundle);
        fragmentReplacer(activity, fragment);
    }

    /**
     * Puts the fragment over the current one instead of replacing it.
     */
    public void fragmentAdderWithBundle(FragmentActivity activity, Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Empties the back stack first, so the fragment is the only entry left on it.
     */
    public void fragmentRemoveAllThenReplace(FragmentActivity activity, Fragment fragment) {
        // The pop is queued before the new transaction and runs first, leaving the stack empty.
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentReplacer(activity, fragment);
    }
}
