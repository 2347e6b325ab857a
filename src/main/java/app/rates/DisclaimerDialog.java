/*
 * Shows a disclaimer alert. Its OK button only closes it, while the negative button also stores a
 * preference flag before the dialog closes.
 */
package app.rates;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.alvatia.realcurrency.R;

public class DisclaimerDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.disclaimer);
        builder.setMessage(R.string.diclaimer_text);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(R.string.no_more, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                // Writes true under "DISCLAIMER" in the default shared preferences; apply saves in
                // the background without blocking the click.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("DISCLAIMER", true).apply();
            }
        });
        return builder.create();
    }
}
