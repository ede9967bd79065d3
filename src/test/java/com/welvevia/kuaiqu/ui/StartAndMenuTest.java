/*
 * Drives the splash, main menu and mine screens under Robolectric and checks which screen each tap
 * starts, what the dialogs store, and when the menu creates its folders. Most checks read the next
 * intent an activity started or the latest dialog or toast. So each step first lets the main
 * looper run the work it queued, through press, startSplash or explicit idle calls.
 */
package com.welvevia.kuaiqu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.welvevia.kuaiqu.ui.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.moutian.imageedit.activity.MainEditImageActivity;
import com.welvevia.kuaiqu.data.AllConstanceData;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.manager.LoginUserManager;
import com.welvevia.utils.MyPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartAndMenuTest {
    /**
     * Granting both in the shadow application keeps the menu's permission dialog away, which the
     * tile test asserts.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private static void assertStarted(Activity activity, Class<?> type) {
        // Started intents come out oldest first and each is dropped once returned, so one call per
        // click checks the clicks in order.
        assertEquals(type.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    //对话框按钮的点击经Handler送到监听器
    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // idle runs only tasks already due, so delayed work such as the splash timer is not
        // advanced by a button press.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SplashActivity startSplash() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Two seconds of virtual time let the splash's timed step run before the caller looks at
        // dialogs or intents.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    @Test
    public void splashFirstStartShowsPrivacyDialogWithLinksAndDeclineFinishes() {
        SplashActivity splash = startSplash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView info = dialog.findViewById(R.id.txt_info);
        // The first clickable span must open the user protocol and the second the privacy page, so
        // reordering the links breaks this test.
        ClickableSpan[] links = ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class);
        links[0].onClick(info);
        assertStarted(splash, UserProtocolActivity.class);
        links[1].onClick(info);
        assertStarted(splash, AboutPrivacyActivity.class);
        // Declining finishes the splash and leaves the first-use flag false, so the next start
        // asks again; the flag reads true only after agreeing, as the next test shows.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertFalse(MyPreferenceUtil.getFirstUse(splash));
    }

    @Test
    public void splashAgreeStoresFirstUseAndSecondStartGoesStraightToMenu() {
        SplashActivity splash = startSplash();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(MyPreferenceUtil.getFirstUse(splash));
        assertStarted(splash, MainMenuActivity.class);
        assertTrue(splash.isFinishing());

        SplashActivity second = startSplash();
        // Shown dialogs accumulate across activities within a test, so a size of 1 means the
        // second start asked nothing once the flag was stored.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertStarted(second, MainMenuActivity.class);
        assertTrue(second.isFinishing());

        // closed before its two seconds are up, the splash opens nothing
        SplashActivity closed = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void menuTilesStartTheirScreensAndBannerHoldsWrapPagesAndTurns() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        View hidden = Robolectric.setupActivity(MainMenuActivity.class).findViewById(R.id.find_original_layout);
        // Sleeping in real time lets work on other threads post back before the tile's visibility
        // is read; with no open_ai tag it stays GONE.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, hidden.getVisibility());
        LoginUserManager.LoginUser user = new LoginUserManager.LoginUser(false, "", "");
        // An open_ai tag of 1 on the signed-in user makes the find-original tile appear; the user
        // is reset to null afterwards so later tests see none.
        user.tags.put("open_ai", 1);
        LoginUserManager.setLoginUser(user);
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        waitFor(() -> menu.findViewById(R.id.find_original_layout).getVisibility() == View.VISIBLE);
        LoginUserManager.setLoginUser(null);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // ids and screens are parallel: the tile at index i must start the screen at index i, so
        // both arrays change together.
        int[] ids = {R.id.work_layout, R.id.tech_layout, R.id.about_me_layout, R.id.cover_crop_layout, R.id.auto_layout,
                R.id.high_level_layout, R.id.find_original_layout, R.id.crop_video_layout, R.id.repaint_video_layout, R.id.parser_video_layout};
        Class<?>[] screens = {FinishDealActivity.class, TechActivity.class, AboutMeActivity.class, MainEditImageActivity.class,
                DocumentDetailActivity.class, InpaintActivity.class, AIForInpaintActivity.class, MainCropVideoActivity.class,
                MainRepaintVideoActivity.class, DouyinMainActivity.class};
        for (int i = 0; i < ids.length; i++) {
            menu.findViewById(ids[i]).performClick();
            assertStarted(menu, screens[i]);
        }
        View banner = menu.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content).getView();
        ViewPager pager = (ViewPager) ((ViewGroup) banner).getChildAt(0);
        // The banner fragment's first child is taken as its ViewPager; it starts on page 1 of 5,
        // and five virtual seconds turn it once.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void menuPermissionDialogDeclineIsRememberedAndAgreeGrantCreatesFolders() {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // One decline stores a rejection count of 1; with that count the next menu start shows no
        // dialog, so the shown list holds only the first.
        assertEquals(1, KuaiquConfig.getRejectPermissionCount(menu));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("不再提示"));
        Robolectric.setupActivity(MainMenuActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        KuaiquConfig.setRejectPermissionCount(menu, 0);
        menu = Robolectric.setupActivity(MainMenuActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        // Agreeing requests storage with request code 101, the same code the mine page's
        // permission row uses below.
        assertEquals(101, request.requestCode);
        File temp = new File(AllConstanceData.getNamePath(AllConstanceData.TempDirPathName));
        assertFalse(temp.isDirectory());
        // Robolectric does not answer a permission request itself, so the test grants in the
        // shadow and calls onRequestPermissionsResult with two GRANTED results, after which the
        // temp folder exists.
        shadowOf(menu.getApplication()).grantPermissions(STORAGE);
        menu.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(temp.isDirectory());
    }

    @Test
    public void minePageRowsStartTheirScreens() {
        AboutMeActivity mine = Robolectric.setupActivity(AboutMeActivity.class);
        mine.findViewById(R.id.permission_layout).performClick();
        assertEquals(101, shadowOf(mine).getLastRequestedPermission().requestCode);
        int[] ids = {R.id.user_protocol_layout, R.id.vip_protocol_layout, R.id.privacy_layout, R.id.document_layout};
        Class<?>[] screens = {UserProtocolActivity.class, VipProtocolActivity.class, AboutPrivacyActivity.class, MainYinQuanActivity.class};
        for (int i = 0; i < ids.length; i++) {
            mine.findViewById(ids[i]).performClick();
            assertStarted(mine, screens[i]);
        }
        mine.findViewById(R.id.return_about_me).performClick();
        assertTrue(mine.isFinishing());
    }
}
