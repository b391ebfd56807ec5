/*
 * Shows one load-shedding time slot as a row: its time range, a "stage N in progress" line while
 * shedding, and up to four circular stage badges. Callers bind data through setSchedule, which
 * asks the LoadSheddingApi singleton whether the slot is shedding and picks a style for each
 * badge. styleStage then applies that style. Because rows can be bound again, setSchedule resets
 * the divider, the indicator and each badge's style on every call.
 */
package com.lanviro.loadshedding;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miritix.Formats;
import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.services.ScheduleEntry;
import com.miritix.services.Stage;
import com.miritix.services.StageEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScheduleEntryView extends FrameLayout {

	@InjectView
	TextView time;
	@InjectView
	TextView description;
	@InjectView
	CircularTextView stage1;
	@InjectView
	CircularTextView stage2;
	@InjectView
	CircularTextView stage3;
	@InjectView
	CircularTextView stage4;
	@InjectView
	View scheduleDivider;

	/**
	 * Outline colour for Disabled badges; styleStage pairs it with the inactive circle text
	 * colour.
	 */
	int disabledColor = Color.parseColor("#FF00A6DC");

	/**
	 * Stored only so getSchedule can hand back the last bound entry; stages is kept next to it and
	 * not read again here.
	 */
	private ScheduleEntry schedule;
	private ArrayList<StageEntry> stages;

	enum StyleState {
		Disabled, Selected, NotSelected
	}

	public ScheduleEntryView(final Context context) {
		super(context);
		init();
	}

	public ScheduleEntryView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScheduleEntryView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ScheduleEntryView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Every constructor ends here. The layout is inflated without attaching and then added, so it
	 * becomes this FrameLayout's child. Injection has to run next, because the stage fields are
	 * used straight after it.
	 */
	private void init() {
		addView(LayoutInflater.from(getContext()).inflate(R.layout.schedule_entry_view, this, false));
		InjectionUtils.injectClass(this, this, FrameLayout.class);
		int padding = Units.dp(6);
		stage1.setCirclePadding(padding);
		stage2.setCirclePadding(padding);
		stage3.setCirclePadding(padding);
		stage4.setCirclePadding(padding);
	}

	/**
	 * Precondition: schedule and its start and end times must be non-null. Each StageEntry's stage
	 * value must be 1 to 4, because it indexes the four per-stage flags below.
	 */
	public void setSchedule(Stage current, ScheduleEntry schedule, ArrayList<StageEntry> stages) {
		this.schedule = schedule;
		this.stages = stages;
		time.setText(Formats.time(schedule.getStartTime().getDate()) + " - " + Formats.time(schedule.getEndTime().getDate()));

		boolean isShedding = LoadSheddingApi.instance().isLoadShedding(schedule);

		time.setActivated(isShedding);
		setActivated(isShedding);
		// Shown again on each bind; a selected stage circle hides it below.
		scheduleDivider.setVisibility(VISIBLE);

		description.setVisibility(isShedding ? View.VISIBLE : View.GONE);
		if (isShedding) {
			// The stage text comes from the API's current stage, not from the current parameter,
			// which is used only to pick the Selected badge.
			String stage = LoadSheddingUtils.getStageDisplay(LoadSheddingApi.instance().currentStage().getCurrentStage());
			description.setText("Stage " + stage + " load shedding in progress");
		}

		List<CircularTextView> views = Arrays.asList(stage1, stage2, stage3, stage4);
		List<Boolean> enabled = Arrays.asList(schedule.getStage1(), schedule.getStage2(), schedule.getStage3(), schedule.getStage4());
		// Badges are filled by position in stages, but the on/off flag is looked up by stage
		// value. For example, with stages [stage 2, stage 4], badge one shows stage 2 using
		// getStage2(), badge two shows stage 4, and badges three and four are hidden.
		for (int i = 0; i < views.size(); i++) {
			CircularTextView v = views.get(i);
			if (i < stages.size()) {
				StageEntry e = stages.get(i);
				StyleState style = StyleState.Disabled;
				// Reset on each bind; only the Selected branch turns the indicator back on.
				v.setShouldDrawIndicator(false);
				if (isShedding) {
					// Stage value 1 maps to flag index 0 and value 4 to index 3; any other value
					// throws IndexOutOfBoundsException.
					if (enabled.get(e.getStage().value() - 1)) {
						style = StyleState.NotSelected;
						v.setContentDescription(e.getDisplayName() + " scheduled");
						if (e.getStage() == current) {
							style = StyleState.Selected;
							v.setContentDescription(e.getDisplayName() + " currently shedding");
							// percentage of the slot that has already elapsed
							long total = schedule.getEndTime().getDate().getTime() - schedule.getStartTime().getDate().getTime();
							// Worked example: for a 10:00–12:00 slot, total is 7,200,000 ms. At
							// 11:30 the remaining time is 1,800,000 ms, which is 25%, so perc is
							// 75. The value goes negative before the start and above 100 after the
							// end.
							float perc = 100 - (float) (schedule.getEndTime().getDate().getTime() - System.currentTimeMillis()) / (float) total * 100;
							v.setPercentage((int) perc);
							v.setShouldDrawIndicator(style == StyleState.Selected);
							v.setCircleColor(App.color(R.color.active_loadshedding), App.color(R.color.circleText_active));
						}
					} else {
						style = StyleState.Disabled;
					}
				} else {
					if (enabled.get(e.getStage().value() - 1)) {
						style = StyleState.NotSelected;
						v.setContentDescription(e.getDisplayName() + " scheduled");
					}
				}
				styleStage(v, style, e);
			} else {
				// Only positions beyond the stages list are hidden here; this method never sets a
				// badge back to VISIBLE.
				v.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the label for every state. Disabled draws a 1dp outline only; the other two states fill
	 * the circle. Selected also hides the divider that setSchedule showed earlier.
	 */
	private void styleStage(CircularTextView view, StyleState state, StageEntry stage) {
		view.setText(stage.getDisplayName());
		switch (state) {
			case Disabled:
				view.getCirclePaint().setStyle(Paint.Style.STROKE);
				view.getCirclePaint().setStrokeWidth(Units.dp(1));
				view.setCircleColor(disabledColor, App.color(R.color.circleText_inactive));
				break;
			case NotSelected:
				int color = LoadSheddingUtils.getStageColor(stage.getStage());
				// Keeps the stage colour's RGB but forces full opacity; for example, 0x80FF0000
				// becomes 0xFFFF0000.
				color = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
				view.getCirclePaint().setStyle(Paint.Style.FILL);
				view.setCircleColor(color, App.color(R.color.circleText_active));
				break;
			case Selected:
				view.getCirclePaint().setStyle(Paint.Style.FILL);
				view.setCircleColor(App.color(R.color.active_loadshedding), App.color(R.color.circleText_active));
				scheduleDivider.setVisibility(GONE);
				break;
		}
	}

	public ScheduleEntry getSchedule() {
		return schedule;
	}
}
