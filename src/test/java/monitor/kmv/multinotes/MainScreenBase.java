/*
 * Shared setup for the main screen tests. Before each test, cleanApp clears the static database
 * instance and the cached view-model factory, deletes the database file and the preferences, and
 * resets the current board. It also marks the ads-removal purchase as owned and makes Room's task
 * executor run everything inline on the test thread. closeApp undoes these after the test. launch
 * builds MainActivity through an ActivityController and first closes any earlier one, so a test
 * can restart the app several times. The static helpers reach pages by their pager tag, cells by
 * column and row, and deliver synthetic DragEvents.
 */
package monitor.kmv.multinotes;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

import monitor.kmv.multinotes.database.MNDatabase;
import monitor.kmv.multinotes.database.MNRepository;
import monitor.kmv.multinotes.ui.main.GridFrame;

/** Shared start-up for the main screen tests: a clean app, MainActivity launched, page lookups. */
abstract class MainScreenBase {
    Application app;
    /**
     * Holds the running activity's controller; null when none is running.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void cleanApp() {
        app = RuntimeEnvironment.getApplication();
        // the app keeps its database and page in statics, lifecycle its first Application
        ReflectionHelpers.setStaticField(MNDatabase.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        app.deleteDatabase("multinotes_database");
        app.getSharedPreferences(MNRepository.APP_PREFERENCES, 0).edit().clear().commit();
        // A static, so without this a board chosen in one test would carry into the next test's
        // first launch.
        MainActivity.currentBoard = 0;
        // Lets getLatestDialog see only dialogs opened in this test; the upgrade test depends on
        // it.
        ShadowDialog.reset();
        // ads (a paid removal) stay out of these screens
        setPurchase("ads_disable", Purchase.PurchaseState.PURCHASED);
        // Room's queries and LiveData run at once on the calling thread
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(@NonNull Runnable runnable) {
                runnable.run();
            }

            @Override
            public void postToMainThread(@NonNull Runnable runnable) {
                runnable.run();
            }

            @Override
            public boolean isMainThread() {
                return true;
            }
        });
    }

    @After
    public void closeApp() {
        // The activity is destroyed before the database closes, so the database is not closed
        // under a live screen.
        close();
        resetDatabase(app);
        setPurchase("ads_disable", null);
        // A null delegate restores the default executor for other test classes.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    MainActivity launch(Intent intent) {
        // Only one controller at a time: any earlier activity is paused, stopped and destroyed
        // first.
        close();
        // setClass changes the caller's intent itself and points it at MainActivity.
        controller = Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class));
        controller.setup();
        // Runs the work posted during creation, such as building the board pages.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    void close() {
        // Skips the teardown when the activity is already destroyed; the field is cleared either
        // way, so a second call does nothing.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        controller = null;
    }

    /** The app keeps its database in a static: close it and let the next test open its own. */
    static void resetDatabase(android.content.Context context) {
        MNDatabase.getDatabase(context).close();
        // Cleared after closing, so the next getDatabase call cannot hand back the closed
        // instance.
        ReflectionHelpers.setStaticField(MNDatabase.class, "INSTANCE", null);
    }

    /** Gives the billing stand-in's account a purchase of sku in the given state; null removes it. */
    static void setPurchase(String sku, Integer purchaseState) {
        // The OWNED map is a static shared by every test, which is why closeApp removes the entry
        // again.
        Map<String, Purchase> owned = ReflectionHelpers.getStaticField(BillingClient.class, "OWNED");
        if (purchaseState == null) owned.remove(sku);
        else owned.put(sku, ReflectionHelpers.callConstructor(Purchase.class,
                ClassParameter.from(String.class, sku), ClassParameter.from(int.class, purchaseState),
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "token-" + sku)));
    }

    static Fragment page(MainActivity activity, int position) {
        // ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id; with default
        // ids that id is the position.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
        assertNotNull("page " + position + " is shown", f);
        return f;
    }

    static GridLayout grid(MainActivity activity, int position) {
        return page(activity, position).requireView().findViewById(R.id.table_note);
    }

    static GridFrame cell(GridLayout grid, int col, int row) {
        // Cells are found by their grid coordinates, not child index; when no cell sits there the
        // result is null, and cellText then fails with a NullPointerException.
        for (int i = 0; i < grid.getChildCount(); i++) {
            GridFrame cell = (GridFrame) grid.getChildAt(i);
            if (cell.getCol() == col && cell.getRow() == row) return cell;
        }
        return null;
    }

    static String cellText(GridLayout grid, int col, int row) {
        return ((TextView) cell(grid, col, row).findViewById(R.id.cell_text)).getText().toString();
    }

    /** Delivers a drag event to a view's drag listener, as the window does during a drag. */
    static void drag(View view, int action, Object localState, boolean result) {
        // DragEvent has no public constructor, so its action, local state and result are written
        // reflectively. View's non-public dispatch method then hands the event to the listener.
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mLocalState", localState);
        ReflectionHelpers.setField(event, "mDragResult", result);
        ReflectionHelpers.callInstanceMethod(view, "callDragEventHandler",
                ReflectionHelpers.ClassParameter.from(DragEvent.class, event));
    }
}
