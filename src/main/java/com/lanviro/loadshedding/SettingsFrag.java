/*
 * Builds the settings screen as a single list of sections inside afterViewCreated. The sections
 * are notification toggles, sound options, a flashlight switch, one outage-alert switch per saved
 * zone, feedback emails and about links. Each row is a SwitchSetting or TextButton model: the
 * model keeps its own checked state and passes changes to a listener that writes the preference
 * and refreshes the adapter. The "Choose sound" row opens the system ringtone picker with request
 * code 5. onActivityResult stores the picked URI, or the silent marker when none is picked. Route
 * lets navigation open this fragment under the "settings" name.
 */
package com.lanviro.loadshedding;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.miritix.DebugUtils;
import com.miritix.EmailUtil;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.logging.FileErrorLogger;
import com.miritix.push.PushManager;
import com.miritix.push.PushPluginManager;
import com.miritix.ui.Analytics;
import com.miritix.ui.articles.CollectionSettings;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.sections.HeaderUnderline;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.sections.StaticText;

import java.io.File;

@Layout(R.layout.settings_frag)
public class SettingsFrag extends Fragment {
	private static final String PREF_PUSH = SettingsFrag.class.getName() + ".pushEnabled";

	@InjectView(R.id.list)
	ListView list;

	private SectionAdapter adapter;

	public static boolean isFlashOptionEnabled() {
		// Defaults to true when the key has never been written.
		return App.prefs().get("settings.flash.enabled", true);
	}

	/**
	 * Stores the flag under the same key the getter reads.
	 */
	public static void setFlashOptionEnabled(boolean enabled) {
		App.prefs().set("settings.flash.enabled", enabled);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// 5 must match the request code passed to startActivityForResult in the "Choose sound"
		// click handler.
		if (resultCode == Activity.RESULT_OK && requestCode == 5) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				// These are the Sound Source paths that can be used in code
				CollectionSettings.customNotificationSoundUri(uri.toString());
				App.log().debug(this, "Chosen Sound Path: %s", uri.toString());
			} else {
				// This is the "None" selection, yes NULL means None!
				CollectionSettings.customNotificationSoundUri(PushPluginManager.SILENT_NOTIFICATION);
				App.log().debug(this, "No sound selected");
			}
		}
	}

	@Override
	public void afterViewCreated(View view) {
		super.afterViewCreated(view);
		Analytics.trackPageView("Settings");
		adapter = new SectionAdapter(getActivity());
		adapter.registerAllLayouts();
		list.setAdapter(adapter);
		SectionAdapter.AdapterTransaction tran = adapter.beginUpdate();
		tran.add(new HeaderUnderline(R.layout.settings_header, "GENERAL NOTIFICATIONS"))
			.add(new SwitchSetting("News alerts", GridWatchSubscriptions.showNewsNotifications()).onCheckChanged(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					GridWatchSubscriptions.showNewsNotifications(isChecked);
					adapter.notifyDataSetChanged();
				}
			}))
			.add(new SwitchSetting("Load shedding status alerts", GridWatchSubscriptions.showStageNotifications()).onCheckChanged(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					GridWatchSubscriptions.showStageNotifications(isChecked);
					adapter.notifyDataSetChanged();
				}
			}));
		tran.add(new HeaderUnderline(R.layout.settings_header, "SOUNDS"))
			.add(new SwitchSetting("Vibrate", CollectionSettings.notificationVibrateEnabled()).onCheckChanged(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					CollectionSettings.notificationVibrateEnabled(isChecked);
					adapter.notifyDataSetChanged();
				}
			}))
			.add(new SwitchSetting("Play sound", CollectionSettings.notificationSoundsEnabled()).onCheckChanged(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					CollectionSettings.notificationSoundsEnabled(isChecked);
					adapter.notifyDataSetChanged();
				}
			}))
			.add(new TextButton(R.layout.settings_text, "Choose sound").onClick(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
					// The silent marker is passed as a null existing URI, so the picker opens with
					// nothing pre-selected. Any other stored value is parsed back into a Uri.
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
							CollectionSettings.customNotificationSoundUri().equals(PushPluginManager.SILENT_NOTIFICATION) ?
									null : Uri.parse(CollectionSettings.customNotificationSoundUri()));
					startActivityForResult(intent, 5);
				}
			}));
		tran.add(new HeaderUnderline(R.layout.settings_header, "FLASHLIGHT"))
			.add(new SwitchSetting("Enable flashlight", isFlashOptionEnabled()).onCheckChanged(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The flag is saved right away; the toast tells the user it only takes effect
					// after a restart.
					setFlashOptionEnabled(isChecked);
					adapter.notifyDataSetChanged();

					Toast.makeText(getActivity(), "Please restart the app for this change to take effect.", Toast.LENGTH_LONG).show();
				}
			}));

		tran.add(new HeaderUnderline(R.layout.settings_header, "OUTAGE NOTIFICATIONS"));
		// getSavedZones returns an Iterable with no size, so zones are counted while rows are
		// added. With zero zones, a plain "No locations saved" row without a click listener is
		// shown instead.
		int savedZoneCount = 0;
		Iterable<SavedZone> zones = LoadSheddingApi.instance().getSavedZones();
		for (SavedZone s : zones) {
			// Each switch gets its own ZoneChange holding that zone, so a toggle updates only its
			// own zone.
			tran.add(new SwitchSetting(s.getSavedZoneName(), s.isNotificationsEnabled()).onCheckChanged(new ZoneChange(s)));
			++savedZoneCount;
		}
		if (savedZoneCount == 0) {
			tran.add(new TextButton(R.layout.settings_text, "No locations saved"));
		}

		tran.add(new HeaderUnderline(R.layout.settings_header, "APP FEEDBACK"))
			.add(new TextButton(R.layout.settings_text, "Report a missing schedule").onClick(new FeedbackClick("Report a missing schedule")))
			.add(new TextButton(R.layout.settings_text, "Report a schedule error").onClick(new FeedbackClick("Report a schedule error")))
			.add(new TextButton(R.layout.settings_text, "Report a missing place").onClick(new FeedbackClick("Report a missing place")))
			.add(new TextButton(R.layout.settings_text, "Technical error").onClick(new FeedbackClick("Technical error")))
			.add(new TextButton(R.layout.settings_text, "Other").onClick(new FeedbackClick("Other")));

		tran.add(new HeaderUnderline(R.layout.settings_header, "ABOUT"))
			.add(new TextButton(R.layout.settings_text, "Terms & Conditions").onClick(new NavigateClick("termsAndConditions")))
			.add(new TextButton(R.layout.settings_text, "Version: " + App.versionName()))
			.add(new TextButton(R.layout.settings_text, "Open source licences").onClick(new NavigateClick("opensourceLicenses")))
			.commit();
		tran.commit();
	}

	/**
	 * Copies the switch state into the zone, hands the zone back to addSavedZone, then redraws the
	 * list.
	 */
	private class ZoneChange implements CompoundButton.OnCheckedChangeListener {

		private SavedZone zone;

		public ZoneChange(SavedZone s) {
			zone = s;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			zone.setNotificationsEnabled(isChecked);
			LoadSheddingApi.instance().addSavedZone(zone);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Like ZoneChange, but flips the zone's current flag instead of taking the new value from a
	 * switch.
	 */
	private class ZoneClick implements View.OnClickListener {

		private SavedZone zone;

		public ZoneClick(SavedZone s) {
			zone = s;
		}

		@Override
		public void onClick(View v) {
			zone.setNotificationsEnabled(!zone.isNotificationsEnabled());
			LoadSheddingApi.instance().addSavedZone(zone);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A list row model with a toggle. Its checked state lives in the model rather than in the
	 * view, so a recycled view always shows the right state. User changes go through this class's
	 * onCheckedChanged, which records the value before forwarding it to the listener set with
	 * onCheckChanged.
	 */
	public static class SwitchSetting extends StaticText implements CompoundButton.OnCheckedChangeListener {

		boolean enabled = true;
		private CompoundButton.OnCheckedChangeListener onCheckChanged;
		private boolean showLine = true;

		public boolean isEnabled() {
			return enabled;
		}

		public SwitchSetting setEnabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		private boolean checked;

		/**
		 * Both constructors pass R.id.checkbox to StaticText with the layout, so a custom layout
		 * should contain a view with that id.
		 */
		public SwitchSetting(int layout, String text, boolean checked) {
			super(layout, R.id.checkbox, text);
			this.checked = checked;
		}

		public SwitchSetting(String text, boolean checked) {
			super(R.layout.settings_switch, R.id.checkbox, text);
			this.checked = checked;
		}

		@Override
		public void bind(int index, View v) {
			// Shows or hides the row's R.id.line view before the base binding runs.
			new ViewBinder(v).visibility(R.id.line, isShowLine());
			super.bind(index, v);
		}

		@Override
		public void bindView(int index, View v) {
			if (v instanceof CompoundButton) {
				// detach before setting the state so a recycled view doesn't fire the listener
				((CompoundButton) v).setOnCheckedChangeListener(null);
				((CompoundButton) v).setChecked(isChecked());
				((CompoundButton) v).setOnCheckedChangeListener(this);
			} else {
				((Checkable) v).setChecked(isChecked());
				// Fallback for a Checkable that is not a CompoundButton: a click toggles it and
				// forwards the new state, passing null as buttonView, so listeners must handle a
				// null button.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Checkable) v).toggle();
						onCheckedChanged(null, ((Checkable) v).isChecked());
					}
				});
			}
			// Applied on every bind, so a recycled view never keeps the enabled state from a
			// previous row.
			v.setEnabled(enabled);
			super.bindView(index, v);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The model is updated before the outer listener runs, so that listener and the
			// following notifyDataSetChanged see the new value.
			setChecked(isChecked);
			if (onCheckChanged != null) {
				onCheckChanged.onCheckedChanged(buttonView, isChecked);
			}
		}

		public boolean isChecked() {
			return checked;
		}

		public SwitchSetting setChecked(boolean checked) {
			this.checked = checked;
			return this;
		}

		public SwitchSetting onCheckChanged(CompoundButton.OnCheckedChangeListener l) {
			onCheckChanged = l;
			return this;
		}

		public boolean isShowLine() {
			return showLine;
		}

		public SwitchSetting setShowLine(boolean showLine) {
			this.showLine = showLine;
			return this;
		}
	}

	/**
	 * Opens an email to the support address with the subject "<type> - <app name> v<version>". The
	 * body is some blank lines followed by the device name, the OS name and the push token.
	 */
	public static class FeedbackClick implements View.OnClickListener {

		String type;

		public FeedbackClick(String type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {

			String body = "\n\n\n\n" +
					"--------------\n" +
					"Device Info:\n" +
					DebugUtils.getDeviceName() + "\n" +
					DebugUtils.getOsName() + "\n" +
					PushManager.getPushToken();

			File logs = null;
			// Any Throwable from zipping or from the debug log is caught, so the email is still
			// sent. logs stays null if zipping failed, and in that case no log file is passed.
			try {
				logs = FileErrorLogger.logger.zipLogs();
				App.log().debug(this, "log file: %s %s", logs.getAbsolutePath(), logs.length());
			} catch (Throwable e) {
				e.printStackTrace();
			}
			EmailUtil.sendEMail(App.config().supportEmail(),
					type + " - " + App.appName() + " v" +
							App.versionName(), body, logs);
		}
	}

	/**
	 * A text row with an optional click handler. Rows such as "Version" never set one.
	 */
	public static class TextButton extends StaticText {

		private View.OnClickListener onClick;

		public TextButton(int layout, String text, Object... vals) {
			super(layout, text, vals);
		}

		public TextButton(int layout, int subView, String text, Object... vals) {
			super(layout, subView, text, vals);
		}

		public TextButton onClick(View.OnClickListener onClick) {
			this.onClick = onClick;
			return this;
		}

		@Override
		public void bindView(int index, View view) {
			super.bindView(index, view);
			// This runs even when onClick is null, which clears any listener left on a recycled
			// view.
			view.setOnClickListener(onClick);
		}
	}

	/**
	 * Registers itself as its own click handler. Each click creates a new MediaPlayer for the
	 * sound resource, and that player is released when it finishes.
	 */
	public static class SoundButton extends TextButton implements View.OnClickListener {

		private final int res;

		public SoundButton(String name, int res) {
			super(R.layout.settings_text, name);
			this.res = res;
			onClick(this);
		}

		@Override
		public void onClick(View v) {
			MediaPlayer mp = MediaPlayer.create(v.getContext(), res);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.start();
		}
	}

	/**
	 * A non-static inner class because it needs the fragment's getActivity() to find the
	 * NavigationController. The route names are the strings passed in from the ABOUT section.
	 */
	public class NavigateClick implements View.OnClickListener {

		private final String route;

		public NavigateClick(String route) {
			this.route = route;
		}

		@Override
		public void onClick(View v) {
			NavigationController.from(getActivity()).navigateTo(route);
		}
	}

	/**
	 * Links the "settings" route name to this fragment class for the navigation system.
	 */
	public static class Route extends BaseRoute {

		public static final String ROUTE = "settings";

		@Override
		public Class<?> getFragmentClass() {
			return SettingsFrag.class;
		}
	}
}
