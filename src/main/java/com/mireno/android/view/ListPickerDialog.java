/*
 * Shows a list of strings in an AlertDialog, and tapping a row passes its index to the caller's
 * listener and then closes the dialog. Open it with the three-argument show, because only that
 * method stores the items and listener that onCreateDialog reads.
 */
package com.mireno.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * 列表选择对话框：点击某项后把该项下标交给监听器，然后关闭。
 */
public class ListPickerDialog extends DialogFragment {

    private String[] mItems;

    private DialogInterface.OnClickListener mListener;

    public void show(String[] items, FragmentManager fm, DialogInterface.OnClickListener listener) {
        mItems = items;
        mListener = listener;
        show(fm, "ListPickerDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(mItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener gets the tapped index, for example 0 for the first string,
                        // before dismiss runs.
                        mListener.onClick(dialog, which);
                        dismiss();
                    }
                })
                .create();
    }
}
