/*
 * Builds an AlertDialog listing the sort_orders strings. onCreateDialog passes setItems whatever
 * listener is held at that moment, so setSortListener has to be called before the dialog is
 * created.
 */
package app.rates;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.alvatia.realcurrency.R;

/**
 * Lists the sort orders (0 name, 1 rate, 2 distance) and hands the chosen index to the listener.
 */
public class SortDialogFragment extends DialogFragment {
    /**
     * This is read only in onCreateDialog, so it must be set before the dialog is built.
     */
    private DialogInterface.OnClickListener sortListener;

    public void setSortListener(DialogInterface.OnClickListener listener) {
        sortListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sort_by)
                .setItems(R.array.sort_orders, sortListener)
                .create();
    }
}
