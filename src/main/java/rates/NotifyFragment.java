/*
 * Shows a dialog with one checkbox whose starting state is read from the default shared
 * preferences. Every tick or untick writes NOTIFY at once. The OK button therefore only closes the
 * dialog, and no cancel path undoes a change.
 */
package rates;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;

import com.alvatia.realcurrency.R;

/**
 * Turns the rate notifications on or off. The choice is kept as NOTIFY, which MessageService reads;
 * a missing value means on.
 */
public class NotifyFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getActivity().getApplicationContext());
        boolean enabled = prefs.getBoolean("NOTIFY", true);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.notify)
                .setMultiChoiceItems(new String[]{getString(R.string.notify_text)}, new boolean[]{enabled},
                        new DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // apply saves to disk in the background, but the value in memory
                                // changes at once, and that in-memory value is what readers of the
                                // same preferences see.
                                prefs.edit().putBoolean("NOTIFY", isChecked).apply();
                            }
                        })
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
