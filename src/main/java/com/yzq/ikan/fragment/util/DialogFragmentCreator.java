/*
 * Shows a dialog fragment under a tag in a new transaction on the given manager, and returns
 * quietly when either is null.
 */
package com.yzq.ikan.fragment.util;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * DialogFragment创建类
 *
 */
public class DialogFragmentCreator {

    /**
     * 创建DialogFragment
     *
     * @param fragmentManager 管理dialogFragment的fragmentManager
     * @param dialogFragment  dialogFragment
     * @param tag             dialogFragment的tag
     */
    public static void createDialogFragment(FragmentManager fragmentManager, DialogFragment dialogFragment, String tag) {

        if (dialogFragment == null || fragmentManager == null) {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Putting the transaction on the back stack lets the back key remove the dialog by popping
        // it.
        fragmentTransaction.addToBackStack(null);
        dialogFragment.show(fragmentTransaction, tag);

    }

}
