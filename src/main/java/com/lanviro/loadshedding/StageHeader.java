/*
 * A frame view that shows the current load-shedding stage and, when one is due, the next stage,
 * each in its own panel of an inflated header layout. Every constructor calls init, which inflates
 * the layout, fills the two panel fields by injection, hides both panels and then requests the
 * stage, except in the layout editor. refresh asks the API for the stage. Its success path hands
 * the result to updateUi, and its failure path hands null, which hides both panels.
 */
package com.lanviro.loadshedding;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.miritix.Formats;
import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.Ui;
import com.miritix.services.Stage;
import com.miritix.services.StageResult;
import com.miritix.services.StageWithSupplierOverridesResult;
import com.miritix.ui.articles.ViewBinder;

import java.util.Date;

public class StageHeader extends FrameLayout {

    public StageHeader(Context context) {
        super(context);
        init();
    }

    public StageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StageHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StageHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * These two fields are filled by the injection call in init, so they are null until init runs;
     * each constructor calls init before anything else can touch them.
     */
    @InjectView
    View currentStage;
    @InjectView
    View nextStage;

    private void init() {
        // The layout is inflated with attachToRoot false and then added, so its root becomes a
        // single child of this frame.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.stage_header, this, false));
        InjectionUtils.injectClass(this, this, FrameLayout.class);

        // Both panels stay hidden until a result arrives, so a slow or failed request shows
        // nothing rather than stale text.
        currentStage.setVisibility(GONE);
        nextStage.setVisibility(GONE);

        // In the layout editor no API call is made, and updateUi(null) just keeps both panels
        // hidden.
        if (isInEditMode()) {
            updateUi(null);
        } else {
            refresh();
        }
    }

    public void updateUi(StageResult result) {
        // Null means there is no data, either from edit mode or a failed request.
        if (result == null) {
            new ViewBinder(currentStage).visibility(false);
            new ViewBinder(nextStage).visibility(false);
        } else {
            ViewBinder currentBinder = new ViewBinder(currentStage).visibility(true)
                    .text(R.id.description, "CURRENT STATUS");
            if (result.getCurrentStage() == Stage.None) {
                currentBinder.text(R.id.title, "No Load Shedding");
            } else {
                currentBinder.text(R.id.title, "STAGE " + LoadSheddingUtils.getStageDisplay(result.getCurrentStage()));
            }

            // The next panel shows only when a next stage exists and its start is still ahead of
            // the device clock. A start at 18:00 read at 19:00 hides the panel.
            if (result.getNextStage() != Stage.None && result.getNextStageStartTime().getDate().getTime() > new Date().getTime()) {
                new ViewBinder(nextStage).visibility(true)
                        .text(R.id.description, "FROM " + Formats.time(result.getNextStageStartTime().getDate()))
                        .text(R.id.title, "STAGE " + LoadSheddingUtils.getStageDisplay(result.getNextStage()));
            } else {
                new ViewBinder(nextStage).visibility(false);
            }
        }
    }

    public void refresh() {
        // The result type is passed straight to updateUi, so it must be a StageResult subtype.
        LoadSheddingApi.instance().getStage(new Ui.Callback<StageWithSupplierOverridesResult>(getContext()) {
            @Override
            public void success(StageWithSupplierOverridesResult stageResult) {
                updateUi(stageResult);
            }

            @Override
            public void failure(Throwable e) {
                updateUi(null);
            }
        });
    }
}
