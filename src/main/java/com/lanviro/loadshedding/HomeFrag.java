/*
 * Shows the home list of the user's saved zones, each row loading and drawing today's
 * load-shedding schedule for its zone. On resume the current stage is fetched first, then refresh
 * redraws the stage header and builds one LocationCell per saved zone for the recycler adapter.
 * When bound, each cell tags its row view with its zone id, waits briefly, then requests the
 * schedule, and it checks the tag again before touching the view, so replies for a recycled row
 * are dropped. A toolbar button spins while it reloads without the cache, and a floating button
 * opens zone search.
 */
package com.lanviro.loadshedding;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.miritix.Formats;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.ads.AdManager;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.services.CalenderEntry;
import com.miritix.services.StageWithSupplierOverridesResult;
import com.miritix.services.SupplierStage;
import com.miritix.services.TodayScheduleWithPotentialsResponse;
import com.miritix.services.Zone;
import com.miritix.ui.Analytics;
import com.miritix.ui.SidebarActivity;
import com.miritix.ui.articles.ViewBinder;
import com.google.android.gms.ads.AdSize;
import com.lanviro.loadshedding.collectionview.v1.RecyclerCellAdapter;
import com.lanviro.loadshedding.collectionview.v1.SimpleCell;

import java.util.ArrayList;

@Layout(R.layout.home_frag)
public class HomeFrag extends Fragment {
    @InjectView RecyclerView list;
    /**
     * Resolved once, when the class is first loaded, from the app's colour resources.
     */
    public static final int SELECTED_COLOR = App.color(R.color.active_loadshedding);
    private RecyclerCellAdapter adapter;
    @InjectView View emptyMessage;
    @InjectView View fab;
    @InjectView StageHeader stageHeader;
    @InjectView View adContainer;
    /**
     * Set in onCreateOptionsMenu; it stays null until the options menu has been built, which is
     * why loadSavedZones checks it before clearing the spin animation.
     */
    private MenuItem refreshMenu;

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);

        fab.setContentDescription("Find a zone");
        fab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                SearchActivity.start((Activity) HomeFrag.this.getActivity());
            }
        });
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is kept in a field because loadSavedZones later replaces its data source
        // contents on every refresh.
        list.setAdapter(adapter = new RecyclerCellAdapter());

        loadBannerAdvert();

        ((SidebarActivity)getActivity()).setActionbarIcon(R.drawable.actionbar_logo);
        ((SidebarActivity)getActivity()).setTitle("");

        // Needed so the framework calls onCreateOptionsMenu and the refresh button appears.
        setHasOptionsMenu(true);
    }

    private void loadBannerAdvert() {
        try {
            AdManager.create(adContainer,  AdManager.getAdZone("zone://" + getName()), AdSize.BANNER);
        } catch (Exception ex) {
            App.log().error(this, ex, "LoadBannerAdvert %s", getName());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A custom action view replaces the plain item so the icon itself can be spun while
        // loading.
        refreshMenu = menu.add("refresh");
        ImageView icon = new ImageView(getActivity());
        icon.setImageResource(R.drawable.ic_refresh);
        icon.setBackgroundResource(R.drawable.clear_button);
        icon.setContentDescription(getString(R.string.accessibility_refresh));
        icon.setMinimumHeight(Units.dp(32));
        icon.setMinimumWidth(Units.dp(32));
        icon.setPadding(Units.dp(5), Units.dp(5), Units.dp(5), Units.dp(5));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Rotates a full turn around the icon's centre (0.5 of its own width and height),
                // 500 ms per turn, repeating until loadSavedZones clears the animation.
                RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(500);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setInterpolator(new LinearInterpolator());
                refreshMenu.getActionView().startAnimation(rotate);

                // false bypasses the cache, so every row's first schedule request after a manual
                // refresh goes to the service.
                refresh(false);
            }
        });
        refreshMenu.setActionView(icon);
        MenuItemCompat.setShowAsAction(refreshMenu, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public void onResume() {
        super.onResume();

        // Refreshing only after the stage call returns lets the header and rows read the latest
        // stage; failure still refreshes so the list shows even when the stage cannot be fetched.
        LoadSheddingApi.instance().getStage(new Ui.Callback<StageWithSupplierOverridesResult>(getActivity()) {
            @Override public void success(StageWithSupplierOverridesResult stageResult) {
                refresh(true);
            }
            @Override public void failure(Throwable error) {
                refresh(true);
            }
        });
        Analytics.trackPageView("Home");
    }

    /**
     * Called with true from onResume and false from the refresh button; the flag is passed on to
     * every new cell.
     */
    private void refresh(boolean useCache) {
        stageHeader.refresh();
        loadSavedZones(useCache);
    }

    private void loadSavedZones(boolean useCache) {
        Iterable<SavedZone> locations = LoadSheddingApi.instance().getSavedZones();
        ArrayList<SimpleCell> cells = new ArrayList<>();
        for (SavedZone l : locations) {
            cells.add(new LocationCell(l, useCache));
        }
        // With no saved zones the empty message shows in place of the list.
        emptyMessage.setVisibility(cells.size() == 0 ? View.VISIBLE : View.GONE);
        adapter.getDataSource().update(cells);

        // The spin stops once the new cells are handed to the adapter, not when their schedules
        // arrive, since those load later and one by one.
        if (refreshMenu != null) refreshMenu.getActionView().clearAnimation();
    }

    /**
     * One row per saved zone; the row view is recycled, so every asynchronous step compares the
     * view's zoneId tag with this cell's zone before drawing.
     */
    public static class LocationCell extends SimpleCell implements View.OnClickListener {
        private final SavedZone savedZone;
        private final Zone zone;
        /**
         * Not final: it starts as the value given by refresh and turns true after the first
         * schedule request, so later rebinds of the same cell read from the cache.
         */
        private boolean useCache;

        public LocationCell(SavedZone l, boolean useCache) {
            super(R.layout.location_cell);
            this.savedZone = l;
            this.zone = l.getZone();

            this.useCache = useCache;
        }

        @Override public void bind(final RecyclerView.ViewHolder holder, int index) {
            new ViewBinder(holder.itemView)
                .text(R.id.locationName, savedZone.getSavedZoneName())
                .text(R.id.noOutagesMessage, "LOADING SCHEDULE...")
                .onClick(this)
                .view(R.id.image, ZonePowerIndicator.class).setState(ZonePowerIndicator.State.Loading);

            // This tag is the marker the delayed task and the schedule callbacks compare against;
            // rebinding the view to another cell overwrites it.
            holder.itemView.setTag(R.id.zoneId, zone.getZoneId());

            // Waiting 100 ms means a row bound and then quickly rebound to another zone never
            // starts a request for the old zone.
            Ui.runLater(new Runnable() {
                public void run() {
                    // Skip if the view has since been rebound to another zone
                    if (holder.itemView.getTag(R.id.zoneId) == zone.getZoneId()) {
                        loadSchedule(holder.itemView);
                    } else {
                        App.log().info(this, "cancelled different zone is bound to view");
                    }
                }
            }, 100);
        }

        private void loadSchedule(final View itemView) {
            LoadSheddingApi.instance().getScheduleForToday(useCache, zone.getZoneId().toString(), new Ui.Callback<TodayScheduleWithPotentialsResponse>(itemView.getContext()) {
                @Override public void success(TodayScheduleWithPotentialsResponse response) {
                    // The response may arrive after the row was recycled, so nothing is drawn
                    // unless the view is still tagged with this zone.
                    if (itemView.getTag(R.id.zoneId) == zone.getZoneId()) {
                        // Empty only when both lists are null or size zero; e.g. no scheduled
                        // outages but two potential ones counts as not empty.
                        boolean empty = (response.getScheduledOutages() == null || response.getScheduledOutages().size() == 0)
                            && (response.getPotentialOutages() == null || response.getPotentialOutages().size() == 0);
                        ViewBinder vb = new ViewBinder(itemView).visibility(R.id.noOutagesMessage, empty);
                        // All panels are hidden first because the recycled view may still show the
                        // previous row's panels; the branches below turn on only what applies.
                        vb.visibility(R.id.outagesPanel, false);
                        vb.visibility(R.id.noOutagesMessage, false);
                        vb.visibility(R.id.potentialOutagesPanel, false);
                        vb.visibility(R.id.btn_provider_override_info, false);

                        // The override info button shows only while the supplier has its own stage.
                        if (LoadSheddingApi.instance().isProviderOverrideShedding(zone.getSupplierId())) {
                            App.log().debug(this, "Provider override active");
                            vb.view(R.id.btn_provider_override_info).visibility(View.VISIBLE).onClick(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    showOverrideMessage(v.getContext());
                                }
                            });
                        }

                        // The indicator is set to NotShedding here; otherwise displaySchedule
                        // decides it from the entries.
                        if (empty) {
                            vb.visibility(R.id.noOutagesMessage, true);
                            vb.text(R.id.noOutagesMessage, "No further load shedding scheduled for today");
                            vb.view(R.id.image, ZonePowerIndicator.class).setState(ZonePowerIndicator.State.NotShedding);
                        } else {
                            displaySchedule(vb, response.getScheduledOutages());
                            displayPotentials(vb, response.getPotentialOutages());
                        }
                    } else {
                        App.log().info(this, "cancelled different zone is bound to view");
                    }
                }

                @Override public void failure(Throwable error) {
                    // Failures are logged even when the row has moved on; only a still-matching
                    // row shows the failure text.
                    App.log().error(this, error);
                    if (itemView.getTag(R.id.zoneId) == zone.getZoneId()) {
                        new ViewBinder(itemView).visibility(R.id.noOutagesMessage, true).text(R.id.noOutagesMessage, "Failed to load schedules");
                    } else {
                        App.log().info(this, "cancelled error");
                    }
                }
            });
            // Set right after the request is issued, not in the callback, so a rebind while the
            // first request is pending already uses the cache.
            useCache = true;
        }

        /**
         * Builds a dialog listing the supplier's override periods, each with its time range and
         * stage, for the zone's supplier taken from the current stage data.
         */
        private void showOverrideMessage(final Context ctx) {
            View v = LayoutInflater.from(ctx).inflate(R.layout.supplier_override_dialog, null);

            new ViewBinder(v)
                .text(R.id.override_header)
                .text(savedZone.getZone().getSupplierName() + " has implemented mitigation strategies");

            LinearLayout pnl = (LinearLayout)v.findViewById(R.id.overrideList);
            pnl.removeAllViews();
            // One outage_text_item row is inflated per override period, in the order the current
            // stage returns them.
            for (SupplierStage s : LoadSheddingApi.instance().currentStage().getSupplierOverrides(zone.getSupplierId())) {
                View view = LayoutInflater.from(ctx).inflate(R.layout.outage_text_item, pnl, false);

                new ViewBinder(view)
                        .text(R.id.text, Formats.time(s.getStartTime().getDate()) + " - " + Formats.time(s.getEndTime().getDate()))
                        .textColorRes(R.id.text, R.color.style_color_accent)
                        .text(R.id.stage, getStageFriendlyName(s.getStage()))
                        .textSize(R.id.stage, 18)
                        .textColorRes(R.id.stage, R.color.style_color_accent);

                pnl.addView(view);
            }

            new AlertDialogWrapper.Builder(ctx)
                .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("View schedule", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Casts the dialog's context to Activity, so the dialog must be shown from
                        // an activity context for this button to work.
                        new LocationActivity.Builder().zone(savedZone.zone).savedZoneId(savedZone.getSavedZoneId()).start((Activity) ctx);
                    }
                })
                .setView(v)
                .show();
        }

        /**
         * Any stage above zero reads as "Stage 4" for 4; zero or a negative value reads as "Not
         * shedding".
         */
        private String getStageFriendlyName(Integer stage) {
            return stage > 0 ? "Stage " + stage : "Not shedding";
        }

        /**
         * Shows the potential outages panel only for a non-empty list; entries that are shedding
         * now are drawn activated, and the stage label is hidden for them.
         */
        private void displayPotentials(ViewBinder vb, ArrayList<CalenderEntry> potentialOutages) {
            LayoutInflater inflater = LayoutInflater.from(vb.view().getContext());
            if (potentialOutages != null && potentialOutages.size() != 0) {
                vb.onClick(R.id.potentialInfo, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The info dialog is shown through whichever activity is current when the
                        // user taps, not the row's own context.
                        new PotentialOutagesInfoDialog().show(App.currentActivity().getSupportFragmentManager(), "potential-info");
                    }
                });
                vb.visibility(R.id.potentialOutagesPanel, true);
                ViewGroup pnl = (ViewGroup) vb.resolveId(R.id.potentialOutagesList);
                pnl.removeAllViews();
                for (CalenderEntry c : potentialOutages) {
                    View view = inflater.inflate(R.layout.outage_text_item, pnl, false);

                    boolean activate = false;
                    if (LoadSheddingApi.instance().isLoadShedding(c)) {
                        activate = true;
                    }
                    pnl.addView(view);
                    // Activation is set after the view is added; it marks the period that is in
                    // effect now.
                    view.setActivated(activate);

                    new ViewBinder(view)
                        .text(R.id.text, Formats.time(c.getStartTime().getDate()) + " - " + Formats.time(c.getEndTime().getDate()))
                        .activated(R.id.text, activate)
                        .visibility(R.id.stage, false);
                }
            } else {
                vb.visibility(R.id.potentialOutagesPanel, false);
            }
        }

        /**
         * Fills the scheduled outages list and sets the power indicator; with an empty or null
         * list the panel hides and the indicator reads NotShedding.
         */
        private void displaySchedule(ViewBinder vb, ArrayList<CalenderEntry> scheduledOutages) {
            LayoutInflater inflater = LayoutInflater.from(vb.view().getContext());
            if (scheduledOutages != null && scheduledOutages.size() != 0) {
                vb.visibility(R.id.outagesPanel, true);

                ZonePowerIndicator indicator = vb.view(R.id.image, ZonePowerIndicator.class);

                ViewGroup pnl = (ViewGroup) vb.resolveId(R.id.outagesList);
                pnl.removeAllViews();
                for (CalenderEntry c : scheduledOutages) {
                    View view = inflater.inflate(R.layout.outage_text_item, pnl, false);

                    boolean activate = false;

                    // An entry counts as shedding now when the schedule says so and no supplier
                    // override prevents it, or when an override itself sheds at that time; either
                    // way the indicator takes this entry's start and end times.
                    if (LoadSheddingApi.instance().isLoadShedding(c)
                        && !LoadSheddingApi.instance().isProviderOverridePreventingShedding(c.getSupplier(), c)) {
                        // If several entries match, each overwrites the times, so the indicator
                        // ends up with the last matching entry's period.
                        indicator.setStartTime(c.getStartTime().getDate());
                        indicator.setEndTime(c.getEndTime().getDate());
                        indicator.setState(ZonePowerIndicator.State.Shedding);
                        activate = true;
                    } else if (LoadSheddingApi.instance().isProviderOverrideSheddingWithTime(c.getSupplier(), c)) {
                        indicator.setStartTime(c.getStartTime().getDate());
                        indicator.setEndTime(c.getEndTime().getDate());
                        indicator.setState(ZonePowerIndicator.State.Shedding);
                        activate = true;
                    }

                    pnl.addView(view);
                    view.setActivated(activate);

                    new ViewBinder(view)
                        .text(R.id.text, Formats.time(c.getStartTime().getDate()) + " - " + Formats.time(c.getEndTime().getDate()))
                        .activated(R.id.text, activate)
                        .text(R.id.stage, "(Stage " + c.getStageDisplayName() + ")");
                }

                // bind left the indicator in Loading; if no entry matched, the row is not shedding
                // now, e.g. three future outages and none current gives NotShedding.
                if (indicator.getState() == ZonePowerIndicator.State.Loading) {
                    indicator.setState(ZonePowerIndicator.State.NotShedding);
                }
            } else {
                vb.visibility(R.id.outagesPanel, false);
                // No outage scheduled, so the row is not shedding.
                vb.view(R.id.image, ZonePowerIndicator.class).setState(ZonePowerIndicator.State.NotShedding);
            }
        }

        /**
         * Opens the zone's detail screen, sharing the row's image in the transition; the row
         * view's context must be an Activity for the cast to hold.
         */
        @Override public void onClick(View view) {
            new LocationActivity.Builder()
                .zone(zone).savedZoneId(savedZone.getSavedZoneId())
                .startWithTransition((Activity) view.getContext(), view.findViewById(R.id.image));
        }
    }
}
