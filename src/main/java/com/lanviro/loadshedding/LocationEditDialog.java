/*
 * Lets the user save a zone as a named location, or edit or delete one already saved. The Builder
 * puts the zone and an optional saved-zone id into the argument bundle. afterViewCreated reads
 * them, looks up any existing SavedZone through LoadSheddingApi, and fills in the name field, the
 * title and the notification checkbox. SAVE creates or updates the SavedZone and stores it with
 * addSavedZone. DELETE, which is added only for an existing entry, calls removeSavedZone. Both
 * report to an optional LocationEditListener.
 */
package com.lanviro.loadshedding;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.StringUtils;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.miritix.Formats;
import com.miritix.Helpers;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.services.Zone;

import java.util.UUID;

@Layout(R.layout.activity_location_edit)
public class LocationEditDialog extends Fragment {

    /**
     * Keeps the dialog arguments as strings in the inherited bundle: the zone as App-serialized
     * text and the saved-zone id as UUID text, so both survive being rebuilt from a Bundle.
     */
    public static class Builder extends Fragment.Builder<LocationEditDialog> {

        public static final String SAVED_ZONE_ID = "savedZoneId";
        public static final String ZONE = "zone";
        Zone zone;

        public Builder() {
            super();
        }

        public Builder(Bundle bundle) {
            super(bundle);
        }

        public UUID getSavedZoneId() {
            String id = bundle.getString(SAVED_ZONE_ID);
            // A missing or empty entry gives null, which means a new location; any other value
            // must parse as a UUID, or fromString throws IllegalArgumentException.
            return StringUtils.isEmpty(id) ? null : UUID.fromString(id);
        }

        public Builder setSavedZoneId(UUID id) {
            // Null is stored as an empty string so getSavedZoneId can tell it apart from a real id.
            bundle.putString(SAVED_ZONE_ID, (id == null? "" : id.toString()));
            return this;
        }

        public Zone getZone() {
            // The deserialized zone is cached in the field, so repeated calls return the same
            // instance; a Builder rebuilt from a Bundle starts with no cache and deserializes
            // once.
            if(zone != null) return zone;
            zone = App.deserialize(bundle.getString(ZONE), Zone.class);
            return zone;
        }

        public Builder setZone(Zone zone) {
            this.zone = zone;
            // Sets the cache and the bundle string together, so getZone on this Builder returns
            // this very object without deserializing.
            bundle.putString(ZONE, App.serialize(zone));
            return this;
        }
    }

    @InjectView CheckBox notificationCheck;
    @InjectView View notificationCheckCt;
    @InjectView TextView locationName;
    @InjectView TextView alertTitle;

    private Zone zone;
    private SavedZone savedZone;
    private LocationEditListener locationEditListener;

    @Override
    public Class<?> getBuilderClass() {
        return Builder.class;
    }

    @Override
    public Builder args() {
        return (Builder) super.args();
    }

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);

        // A tap anywhere on the container row flips the checkbox, not only a tap on the box
        // itself.
        notificationCheckCt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationCheck.setChecked(!notificationCheck.isChecked());
            }
        });

        zone = args().getZone();

        // Default title built from the zone name; it is replaced below by the saved name when this
        // zone was already saved.
        alertTitle.setText(zone.getZoneName() + " Notifications");

        // Chooses between create and edit mode: a SavedZone that is found fills the form,
        // otherwise the keyboard is shown on the empty name field for a new entry.
        savedZone = LoadSheddingApi.instance().getSavedZone(args().getSavedZoneId());
        if(savedZone != null) {
            locationName.setText(savedZone.getSavedZoneName());
            alertTitle.setText(savedZone.getSavedZoneName() + " Notifications");
            notificationCheck.setChecked(savedZone.isNotificationsEnabled());
        } else {
            Helpers.showKeyboard(locationName);
        }

        setStyle(0, R.style.AppTheme_Dialog);
    }

    private void save() {
        // In create mode the new SavedZone is linked to the argument zone here, so
        // getSavedZoneName can fall back on it.
        if(savedZone == null) {
            savedZone = new SavedZone();
            savedZone.setZone(zone);
        }

        // An empty field keeps any existing name; for a new zone the name stays unset and
        // getSavedZoneName returns the zone's suburbs or zone name instead.
        if(StringUtils.isNotEmpty(locationName.getText().toString())) {
            savedZone.setSavedZoneName(Formats.capitalizeString(locationName.getText().toString()));
        }
        savedZone.setNotificationsEnabled(notificationCheck.isChecked());

        LoadSheddingApi.instance().addSavedZone(savedZone);
        // The toast reads the name after that fallback, so a save without a typed name still shows
        // a label.
        Ui.toast(savedZone.getSavedZoneName() + " added");

        if(locationEditListener != null) {
            locationEditListener.onSaved(savedZone);
        }

        dismissAllowingStateLoss();
    }

    @Override
    protected Dialog buildDialog(View contentView) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());
        // The title and the DELETE button depend on the savedZone that afterViewCreated looked up;
        // while it is null the title reads Save Location and no DELETE button is added.
        builder.setTitle((savedZone == null ? "Save" : "Edit") + " Location");
        builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save();
            }
        });
        if(savedZone != null) {
            builder.setNeutralButton("DELETE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    remove();
                }
            });
        }
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissAllowingStateLoss();
            }
        });
        builder.setView(contentView);

        return builder.create();
    }

    private void remove() {
        LoadSheddingApi.instance().removeSavedZone(savedZone);
        Ui.toast(savedZone.getSavedZoneName() + " removed");

        if(locationEditListener != null) {
            locationEditListener.onRemoved(savedZone);
        }
    }

    /**
     * Returns this for chaining; with no listener set, save and remove still update storage but
     * notify nothing.
     */
    public LocationEditDialog setLocationEditListener(LocationEditListener locationEditListener) {
        this.locationEditListener = locationEditListener;
        return this;
    }

    public static interface LocationEditListener {
        void onRemoved(SavedZone zone);
        void onSaved(SavedZone zone);
    }
}
