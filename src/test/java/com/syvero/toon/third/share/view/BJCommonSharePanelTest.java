/*
 * Checks that the share panel, obtained for the current version through
 * SpecialStartActivitiesUtil, leaves out the toon-circle channel and null entries when it builds
 * its dialog. The test gives a ShareBean four entries and reads back the items of the latest
 * AlertDialog's list. It expects only the two remaining channel names there. It also expects the
 * bean's own list to end with just those two entries.
 */
package com.syvero.toon.third.share.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListAdapter;

import com.syvero.toon.common.utils.SpecialStartActivitiesUtil;
import com.syvero.toon.third.share.bean.ShareBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BJCommonSharePanelTest {

    /**
     * Builds a one-entry map under "shareChannel", the shape of one entry in ShareBean's list. A
     * singletonMap equals any map holding the same single entry, so the last assertion can compare
     * lists of these.
     */
    private static Map<String, Object> channel(String name) {
        return Collections.<String, Object>singletonMap("shareChannel", name);
    }

    @Test
    public void thePanelOffersEveryChannelButTheToonCircle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareBean bean = new ShareBean();
        // The null entry shows that a missing channel is skipped. The list is a mutable ArrayList
        // because the last assertion expects the bean's list to lose entries.
        bean.setList(new ArrayList<>(Arrays.asList(channel("shareWeChat"), channel("shareToonCircle"), null, channel("shareQQ"))));
        CommonSharePanel panel = (CommonSharePanel) SpecialStartActivitiesUtil.getInstance().getCurrentVersionObj(CommonSharePanel.class);
        panel.initData(activity, bean);

        // The panel's choices are the latest AlertDialog's list, so its adapter is read item by
        // item; the items are channel names, not the maps.
        ListAdapter shown = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getAdapter();
        List<Object> channels = new ArrayList<>();
        for (int i = 0; i < shown.getCount(); i++) {
            channels.add(shown.getItem(i));
        }
        assertEquals(Arrays.asList("shareWeChat", "shareQQ"), channels);
        assertEquals(Arrays.asList(channel("shareWeChat"), channel("shareQQ")), bean.getList());
    }
}
