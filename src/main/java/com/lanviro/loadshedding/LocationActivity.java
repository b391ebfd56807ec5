/*
 * Shows one zone's details and its schedule. onCreate reads the zone and an optional saved-entry
 * id from the launch extras, shows the passed zone at once, then asks the service for a fresher
 * zone and for the schedule, each through a Ui.Callback built with this activity. The save button
 * opens a LocationEditDialog, whose onSaved and onRemoved calls change only savedZoneId and the
 * button label.
 */
package com.lanviro.loadshedding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.StringUtils;

import com.miritix.Formats;
import com.miritix.InjectView;
import com.miritix.Ui;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.BaseBuilder;
import com.miritix.services.ScheduleDay;
import com.miritix.services.ScheduleEntry;
import com.miritix.services.ScheduleResult;
import com.miritix.services.Zone;

import java.util.UUID;

/**
 * A zone's schedule: the zone, its supplier, and each day's slots with the stages that shed
 * them. The zone can be saved here, or its saved entry edited or deleted.
 */
public class LocationActivity extends Activity implements LocationEditDialog.LocationEditListener {

	@InjectView
	TextView zoneName;
	@InjectView
	TextView suburbs;
	@InjectView
	TextView supplier;
	@InjectView
	LinearLayout scheduleList;
	@InjectView
	Button saveZone;

	/**
	 * Starts as the zone from the extras and is replaced by the service's copy when that arrives;
	 * showZone and the save dialog read it.
	 */
	private Zone zone;
	/**
	 * Null while the zone has no saved entry; it sets the button label and is passed to the edit
	 * dialog.
	 */
	private UUID savedZoneId;

	/**
	 * Holds the launch arguments in a Bundle, the zone as App.serialize text and the saved id as a
	 * UUID string, and the same Bundle becomes the Intent's extras.
	 */
	public static class Builder extends BaseBuilder {
		public static final String ZONE = "zone";
		public static final String SAVED_ZONE_ID = "savedZoneId";

		public Builder() {
		}

		public Builder(Bundle bundle) {
			super(bundle);
		}

		public Builder zone(Zone zone) {
			bundle.putString(ZONE, App.serialize(zone));
			return this;
		}

		public Zone zone() {
			return App.deserialize(bundle.getString(ZONE), Zone.class);
		}

		public Builder savedZoneId(UUID id) {
			// A null id is stored as null, and savedZoneId() turns null or empty text back into
			// null; any other text must be a valid UUID or fromString throws
			// IllegalArgumentException.
			bundle.putString(SAVED_ZONE_ID, id == null ? null : id.toString());
			return this;
		}

		public UUID savedZoneId() {
			String id = bundle.getString(SAVED_ZONE_ID);
			return StringUtils.isEmpty(id) ? null : UUID.fromString(id);
		}

		public void start(android.app.Activity activity) {
			activity.startActivity(intent(activity));
		}

		/** Starts the screen with the shared view moving into its power indicator's place. */
		public void startWithTransition(android.app.Activity activity, View sharedView) {
			// "zoneIndicator" is the shared-element name, and the started screen's view with that
			// transition name is the one the shared view moves into.
			ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "zoneIndicator");
			ActivityCompat.startActivity(activity, intent(activity), options.toBundle());
		}

		private Intent intent(android.app.Activity activity) {
			Intent intent = new Intent(activity, LocationActivity.class);
			// The extras carry every argument set on this builder.
			intent.putExtras(bundle);
			return intent;
		}
	}

	@Override
	public Builder args() {
		// The cast holds because onCreate registers Builder as the builder class.
		return (Builder) super.args();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate runs, and args() casts its result to Builder.
		setBuilderClass(Builder.class);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);

		// zone must not be null here, since showZone and both service calls dereference it.
		zone = args().zone();
		savedZoneId = args().savedZoneId();
		// A saved entry deleted elsewhere makes this an unsaved zone again.
		if (savedZoneId != null && !LoadSheddingApi.instance().isSavedZone(savedZoneId)) {
			savedZoneId = null;
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
		setSupportActionBar(toolbar);
		// setSupportActionBar makes getSupportActionBar return the toolbar, which showZone also
		// uses for the title.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		showZone();
		updateSaveButton();
		saveZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built at click time from the current zone and savedZoneId, so
				// after a save it is given the new entry's id.
				LocationEditDialog dialog = new LocationEditDialog.Builder().setZone(zone).setSavedZoneId(savedZoneId).build();
				// The dialog reports back through onSaved and onRemoved on this activity.
				dialog.setLocationEditListener(LocationActivity.this);
				dialog.show(getSupportFragmentManager(), "location-edit");
			}
		});

		// The passed zone shows at once; the service's copy refreshes it.
		LoadSheddingApi.instance().getZone(zone.getZoneId().toString(), new Ui.Callback<Zone>(this) {
			@Override
			public void success(Zone result) {
				// A null result leaves the passed zone on screen.
				if (result != null) {
					zone = result;
					showZone();
				}
			}

			@Override
			public void failure(Throwable error) {
				// A failure is only logged, and the passed zone stays shown.
				App.log().warn(LocationActivity.this, error);
			}
		});
		// Started without waiting for the zone request, so it uses the id of the zone passed in
		// the extras.
		loadSchedule();
	}

	private void showZone() {
		getSupportActionBar().setTitle(zone.getZoneName());
		zoneName.setText(zone.getZoneName());
		suburbs.setText(zone.getSuburbs());
		supplier.setText(zone.getSupplierName());
	}

	private void updateSaveButton() {
		saveZone.setText(savedZoneId == null ? "Save zone" : "Edit saved zone");
	}

	private void loadSchedule() {
		LoadSheddingApi.instance().getSchedule(true, zone.getZoneId(), new Ui.Callback<ScheduleResult>(this) {
			@Override
			public void success(ScheduleResult result) {
				// Old rows are removed first, so each result replaces the list rather than adding
				// to it.
				scheduleList.removeAllViews();
				for (ScheduleDay day : result.getSchedule()) {
					TextView header = new TextView(LocationActivity.this);
					header.setText(Formats.dayOfWeekShort(day.getDate().getDate()) + " " + Formats.dayOfMonth(day.getDate().getDate()));
					scheduleList.addView(header);
					for (ScheduleEntry entry : day.getEntries()) {
						ScheduleEntryView view = new ScheduleEntryView(LocationActivity.this);
						// Each entry view gets the current stage from LoadSheddingApi together
						// with this result's stages.
						view.setSchedule(LoadSheddingApi.instance().currentStage().getCurrentStage(), entry, result.getStages());
						scheduleList.addView(view);
					}
				}
			}

			@Override
			public void failure(Throwable error) {
				App.log().error(LocationActivity.this, error);
				// The list keeps whatever it showed before, which is nothing on the first load.
				Ui.toast("The schedule could not be loaded");
			}
		});
	}

	@Override
	public void onSaved(SavedZone saved) {
		// Only the id and the button label change; the zone shown stays the same.
		savedZoneId = saved.getSavedZoneId();
		updateSaveButton();
	}

	@Override
	public void onRemoved(SavedZone removed) {
		savedZoneId = null;
		updateSaveButton();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow finishes this screen, returning to whatever started it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
