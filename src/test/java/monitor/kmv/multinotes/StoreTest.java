/*
 * Robolectric tests for the ads flag, the ads-removal purchase and the store panel of
 * MainActivity. Each test begins with emptied preferences and a deleted database, and starts the
 * activity through start(), which records every controller in the static started list. tearDown
 * destroys whichever of those are still alive and resets the static purchase, current-board and
 * database state that carries over between tests. Room and LiveData work off the main thread, so
 * the tests poll with waitFor or settle rather than relying on one looper idle. The panel tests
 * reach the store dialog through the settings tab, whose position depends on whether a trash tab
 * exists.
 */
package monitor.kmv.multinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.database.MNRepository;
import monitor.kmv.multinotes.ui.main.BillingHelper;
import monitor.kmv.multinotes.ui.main.MNViewModel;

/** Store panel, ads removal purchase and ads. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * The share text must end with this link, preceded by a space.
     */
    private static final String STORE_URL =
            "https://play.google.com/store/apps/details?id=monitor.kmv.multinotes";

    /**
     * Static so tearDown can reach every activity a test started, including ones the test did not
     * keep. It is cleared after each test.
     */
    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** Each test starts as a new install. */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the cleared settings are in place before any activity
        // reads them.
        app.getSharedPreferences(MNRepository.APP_PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
        app.deleteDatabase("multinotes_database");
    }

    @After
    public void tearDown() throws Exception {
        // A test may already have destroyed a controller itself, as the first start in
        // unpaidStartsTurnAdsOnWithBanner does. Only live controllers are driven through pause,
        // stop and destroy.
        for (ActivityController<MainActivity> c : started)
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        started.clear();
        // Null drops the purchase set by paidPurchaseTurnsAdsOff, so the next test starts unpaid.
        MainScreenBase.setPurchase("ads_disable", null);
        MainActivity.currentBoard = 0; // static: a new process would start on the first board
        Application app = RuntimeEnvironment.getApplication();
        MainScreenBase.resetDatabase(app);
    }

    private static ActivityController<MainActivity> start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The controller is recorded only after setup has brought the activity to resumed.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup();
        started.add(c);
        settle();
        return c;
    }

    /** Room delivers its LiveData from a background thread: let those and the main looper run. */
    private static void settle() {
        // The condition never holds, so this always runs the whole 400 ms: repeated idles with 20
        // ms sleeps, then a final idle.
        waitFor(() -> false, 400);
    }

    /** Runs the main looper until the condition holds or the time (ms) is up; returns the condition. */
    private static boolean waitFor(BooleanSupplier condition, long millis) {
        // Wall-clock deadline. With millis 10000 the main looper is idled about every 20 ms for up
        // to ten seconds, returning as soon as the condition is true.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers and lambdas need not declare InterruptedException.
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        // One last idle and check after the deadline, so work that finished during the final sleep
        // still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    private static MNViewModel viewModel(MainActivity a) {
        return new ViewModelProvider(a).get(MNViewModel.class);
    }

    /** Banners in the board pages' ad containers. */
    private static int banners(MainActivity a) {
        return countBanners(a.getWindow().getDecorView(), false);
    }

    private static int countBanners(View v, boolean inContainer) {
        // An AdView counts only when some ancestor is the ad container. Banners elsewhere in the
        // window are ignored.
        if (v instanceof AdView) return inContainer ? 1 : 0;
        int n = 0;
        if (v instanceof ViewGroup) {
            // Once a view with the container id is passed, the flag stays true for that view's
            // whole subtree.
            boolean in = inContainer || v.getId() == R.id.adView_container;
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                n += countBanners(((ViewGroup) v).getChildAt(i), in);
        }
        return n;
    }

    /** Unpaid: a start turns ads on, and once the wait counter has run out the board page adds its banner. */
    @Test
    public void unpaidStartsTurnAdsOnWithBanner() {
        ActivityController<MainActivity> first = start();
        assertTrue(viewModel(first.get()).isAds());
        // The first activity is destroyed before the second starts, so the second start sees
        // whatever state the first left behind.
        first.pause().stop().destroy();

        ActivityController<MainActivity> second = start();
        assertTrue(viewModel(second.get()).isAds());
        // The banner is polled for up to 10000 ms, because it appears only after the second start.
        assertTrue(waitFor(() -> banners(second.get()) == 1, 10000));
    }

    /** Only a completed purchase of the ads removal turns ads off; a pending one leaves them on. */
    @Test
    public void paidPurchaseTurnsAdsOff() {
        MainActivity a = start().get();
        MNViewModel vm = viewModel(a);

        // A pending purchase followed by checkAds must leave ads on. settle gives the view model's
        // update time to arrive.
        MainScreenBase.setPurchase("ads_disable", Purchase.PurchaseState.PENDING);
        new BillingHelper(a).checkAds();
        settle();
        assertTrue(vm.isAds());

        // The same path with PURCHASED must switch the flag off.
        MainScreenBase.setPurchase("ads_disable", Purchase.PurchaseState.PURCHASED);
        new BillingHelper(a).checkAds();
        settle();
        assertFalse(vm.isAds());
    }

    private static View openStorePanel(MainActivity a) {
        TabLayout tabs = a.findViewById(R.id.tabs);
        // Settings is the last tab, or second to last when a trashTime above 0 adds a trash tab.
        // With 5 tabs and trashTime 1 the index is 5 - 2 = 3; with 4 tabs and trashTime 0 it is 4
        // - 1 = 3.
        int settings = tabs.getTabCount() - (viewModel(a).getTrashTime() > 0 ? 2 : 1);
        // The click goes to the tab's custom view, as a tap does. The idle lets the settings page
        // be shown before set_gp is looked up.
        tabs.getTabAt(settings).getCustomView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.set_gp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The panel is a dialog fragment added under the tag gp. requireView throws if it has no
        // view yet.
        DialogFragment panel = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("gp");
        assertNotNull(panel);
        return panel.requireView();
    }

    /** The panel lists the offer with its price; a purchase attempt does not complete. */
    @Test
    public void storePanelShowsOfferWithPrice() {
        MainActivity a = start().get();
        View panel = openStorePanel(a);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ads_layout).getVisibility());
        String offer = ((TextView) panel.findViewById(R.id.ads_off_text)).getText().toString();
        // The offer text is also the assertion message, so a failure shows what was displayed.
        assertTrue(offer, offer.contains("$1.99"));

        // Clicking buy must not complete a purchase here. After settling, ads stay on and the
        // offer section stays visible.
        panel.findViewById(R.id.ads_off).performClick();
        settle();
        assertTrue(viewModel(a).isAds());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ads_layout).getVisibility());
    }

    /** The store button opens the app's store page; share sends the store link to another app. */
    @Test
    public void storePageAndShareAppSendStoreLink() {
        MainActivity a = start().get();
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Send";
        // Registers a fake app that answers plain-text ACTION_SEND, so the share action has a
        // target. The assertions below expect the send intent to be aimed at that package.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        View panel = openStorePanel(a);
        ShadowActivity shadow = shadowOf(a);

        panel.findViewById(R.id.google_play).performClick();
        // getNextStartedActivity takes the oldest recorded start. The store intent must therefore
        // be read before the share click records the chooser.
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=monitor.kmv.multinotes", store.getDataString());

        panel.findViewById(R.id.share_app).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.chat", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + STORE_URL));
    }
}
