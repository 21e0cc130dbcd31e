/*
 * Walks the picture centre from a device folder to the picture pager and on to a new problem, then
 * opens a device's snapshot grid. Waits.until polls the main looper for the network results. Each
 * intent is taken from the application's started-activity queue by Waits.started and built with
 * Waits.open, so every screen runs with the exact extras its predecessor sent. The checks cover
 * the folder grid layout, the image list and position handed to the pager, a file saved to the
 * camera directory, and the URL given to ProblemEditActivity after paging.
 */
package com.dallalix.teldatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dallalix.teldatro.AppStart;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.ShakeCheckEntity;
import com.teldatro.framework.p2r.PullToRefreshGridView;
import com.teldatro.framework.p2r.PullToRefreshListView;
import com.teldatro.framework.p2r.PullToRefreshStickyGridView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The picture centre's device folders, a folder's pictures, the pager, and a device's snapshots. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.StartApplication.class)
public class PictureCenterActivityTest {

    @Test
    public void picturesPageAndGoToAProblem() throws Exception {
        AppStart.signIn("alice@example.com", "alice123");
        final PictureCenterActivity center = Robolectric.buildActivity(PictureCenterActivity.class).setup().get();
        final ListView folders = ((PullToRefreshListView) center.findViewById(R.id.pictures_center_p2r_listview)).getRefreshableView();
        // Folder positions are not assumed; the loop walks the adapter until it reaches the
        // Pictures item named Entrance.
        Waits.until("the device folders", () -> MineDeviceActivityTest.hasText(center, "Entrance"));
        ListAdapter rows = folders.getAdapter();
        int entrance = 0;
        while (!"Entrance".equals(((com.dallalix.teldatro.model.Pictures) rows.getItem(entrance)).getName())) {
            entrance++;
        }
        AppStart.tapRow(folders, entrance);
        final GridView grid = ((PullToRefreshStickyGridView) center.findViewById(R.id.pictures_center_p2r_sticky_gridview)).getRefreshableView();
        // a day's header row (header and two empty cells), the two pictures and an empty cell
        Waits.until("the folder's pictures", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        Waits.clearStarted();
        // Positions 0 to 2 are the header row and 3 and 4 are the two pictures, so tapping 4 opens
        // the pager at index 1 of a two-item list.
        AppStart.tapRow(grid, 4);
        Intent pagerIntent = Waits.started();
        // The pager gets the whole picture list as a serializable extra, plus the index to show
        // first.
        List<?> images = (List<?>) pagerIntent.getSerializableExtra("INTENT_IMAGE_TAG");
        assertEquals(2, images.size());
        assertEquals(1, pagerIntent.getIntExtra("INTENT_IMAGE_POS", -1));

        // the pager sends the picture to a new problem
        PicModifyPagerActivity pager = Waits.open(pagerIntent);
        // Records the URL the pager opened on, so the checks below can show the problem receives
        // the picture paged to instead.
        String shown = ((ShakeCheckEntity) images.get(1)).getUrl();
        // paged back to the day's other picture
        ((android.support.v4.view.ViewPager) pager.findViewById(R.id.pic_modify_pager)).setCurrentItem(0);
        // saved to the album
        pager.findViewById(R.id.pic_modify_download).performClick();
        // Polls until the latest toast text equals the expected save message, then requires
        // cameraDir to list at least one file.
        Waits.until("the picture saved", () -> "图片已保存到相册".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        String[] saved = new java.io.File(com.dallalix.teldatro.config.Constants.StoragePaths.cameraDir).list();
        assertTrue(saved != null && saved.length > 0);
        pager.findViewById(R.id.pic_modify_share).performClick();
        // Waits.dialog idles the looper and returns the latest dialog's decor view, and clickText
        // clicks the first view showing the entry's text.
        Waits.clickText(Waits.dialog(), "发送到问题");
        Intent problem = Waits.started();
        assertEquals(ProblemEditActivity.class.getName(), problem.getComponent().getClassName());
        // After paging to item 0, the problem receives images[0]'s URL, and the next check
        // confirms it differs from the URL opened on.
        assertEquals(((ShakeCheckEntity) images.get(0)).getUrl(), problem.getStringExtra("INTENT_IMAGE_URL"));
        assertTrue(!shown.equals(problem.getStringExtra("INTENT_IMAGE_URL")));

        // a device's snapshots, from the player
        Intent more = new Intent(RuntimeEnvironment.getApplication(), DeviceSnapshotMoreActivity.class).putExtra("INTENT_ID_TAG", "1001");
        // The device id is passed as a String extra, and the grid should then hold that device's
        // two snapshots.
        DeviceSnapshotMoreActivity snapshots = Robolectric.buildActivity(DeviceSnapshotMoreActivity.class, more).setup().get();
        final GridView shots = ((PullToRefreshGridView) snapshots.findViewById(R.id.device_snapshot_more_p2r_gridview)).getRefreshableView();
        Waits.until("the device's snapshots", () -> shots.getAdapter() != null && shots.getAdapter().getCount() == 2);
        AppStart.tapRow(shots, 0);
        Intent shot = Waits.started();
        assertEquals(PicModifyPagerActivity.class.getName(), shot.getComponent().getClassName());
        // The first snapshot handed to the pager names Entrance as its device, matching the folder
        // opened above.
        assertEquals("Entrance", ((ShakeCheckEntity) ((List<?>) shot.getSerializableExtra("INTENT_IMAGE_TAG")).get(0)).getDevice().getName());
    }
}
