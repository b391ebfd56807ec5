package com.lanviro.loadshedding;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {

    /** Start-up, the sidebar shell and the home screen's stage, from the config and the server. */
    @Test
    public void startsOnHomeWithTheSidebarAndTheServersStage() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        waitFor(() -> activity.findViewById(R.id.currentStage).getVisibility() == View.VISIBLE);

        TextView title = (TextView) activity.findViewById(R.id.currentStage).findViewById(R.id.title);
        assertEquals("STAGE 2", title.getText().toString());

        ListView sidebar = (ListView) activity.findViewById(com.miritix.ui.R.id.sidebar).findViewById(R.id.list);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < sidebar.getAdapter().getCount(); i++) {
            items.append(((TextView) sidebar.getAdapter().getView(i, null, sidebar).findViewById(R.id.text)).getText()).append('|');
        }
        assertEquals("Home|Find a zone|News|Search news|Settings|Feedback|", items.toString());
    }
}
