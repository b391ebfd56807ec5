/*
 * Shows the potential_info_dialog layout as a cancellable dialog titled Potential Outages, with a
 * single CLOSE button that dismisses it. afterViewCreated applies the app dialog theme, and
 * buildDialog wraps the inflated content view in an alert dialog.
 */
package com.lanviro.loadshedding;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.miritix.Layout;
import com.miritix.app.Fragment;

@Layout(R.layout.potential_info_dialog)
public class PotentialOutagesInfoDialog extends Fragment {

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);
        setStyle(0, R.style.AppTheme_Dialog);
    }

    @Override
    protected Dialog buildDialog(View contentView) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());
        builder.setTitle("Potential Outages");
        builder.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dismissAllowingStateLoss closes the dialog without throwing if the activity
                // state has already been saved.
                dismissAllowingStateLoss();
            }
        });
        builder.setCancelable(true);
        builder.setView(contentView);

        return builder.create();
    }
}
