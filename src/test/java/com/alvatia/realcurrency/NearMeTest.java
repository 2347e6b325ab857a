/*
 * Exercises the near-me map screen under Robolectric. openNearMe grants both location permissions,
 * plants a last known GPS fix and starts the activity, and nearMe switches to the near-me section,
 * keeping the activity in a and the map fragment in f for the helpers. The helpers read everything
 * through f's view: list lays out the bank list at a set size so RecyclerView binds rows, col
 * gathers one text view from every laid-out row, and sort taps the sort menu item and picks a
 * dialog entry. The tests cover list and map toggling, sorting, taps on rows, info windows and
 * phones, the no-permission path, a sort before loading, and a spot with no branch near.
 */
package com.alvatia.realcurrency;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class NearMeTest extends AppTestBase {
    /**
     * The Robolectric application, whose shadows grant permissions and plant the last known
     * location.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StartActivity a;
    /**
     * Set by nearMe; the helpers below fail with a NullPointerException if it has not run.
     */
    private BaseMapFragment f;

    /**
     * The fix must be planted before startActivity so the activity reads it at start; the
     * longitude check, with delta 0, proves the exact value arrived.
     */
    private void openNearMe(double lat, double lon) {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Location loc = new Location("gps");
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation("gps", loc);
        a = startActivity();
        assertEquals(lon, a.getLastLocation().getLongitude(), 0);
        nearMe();
    }

    private void nearMe() {
        select(a, R.id.near_me);
        // The fragment is found by NearMeFragment's tag but cast to BaseMapFragment, so the map
        // and info-window calls go through the base type.
        f = (BaseMapFragment) a.getSupportFragmentManager().findFragmentByTag(NearMeFragment.TAG);
    }

    /**
     * Returns a visibility constant such as View.VISIBLE or View.GONE for a view inside the
     * fragment.
     */
    private int shown(int id) {
        return f.getView().findViewById(id).getVisibility();
    }

    /**
     * RecyclerView creates row children only during layout, so the list is measured with exact
     * specs, 1000 wide and height tall, then laid out at that size; the height decides how many
     * rows become children.
     */
    private RecyclerView list(int height) {
        RecyclerView list = f.getView().findViewById(R.id.bank_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, height);
        return list;
    }

    private List<String> col(int id) {
        // 20000 pixels is tall enough that every branch row in these tests is laid out, so
        // getChildCount covers the whole list.
        RecyclerView list = list(20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Each distance must read as digits, a dot, exactly three decimals and " km", and the parsed
     * values must never fall: "0.000 km", "0.412 km", then "0.300 km" returns false. last starts
     * at 0, so a first row of 0.000 passes.
     */
    private boolean nearestFirst() {
        double last = 0;
        for (String km : col(R.id.distance)) {
            // A badly formatted distance fails the test outright instead of returning false.
            assertTrue(km.matches("\\d+\\.\\d{3} km"));
            if (Double.parseDouble(km.split(" ")[0]) < last) return false;
            last = Double.parseDouble(km.split(" ")[0]);
        }
        return true;
    }

    private int lastShown() {
        // At 150 pixels only the first few rows fit, so the last visible position shows whether
        // the list has scrolled toward a later row.
        return ((LinearLayoutManager) list(150).getLayoutManager()).findLastVisibleItemPosition();
    }

    private Menu menu() {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    private void sort(int which) {
        // performIdentifierAction fires the menu item as a tap would; the newest dialog is then
        // the sort chooser, and which is the index of the entry clicked.
        menu().performIdentifierAction(R.id.action_sort, 0);
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        idle();
    }

    /** Near me at a known location, list toggle, sorting, row, info window and phone taps. */
    @Test
    public void nearMeList() {
        openNearMe(46.468603, 30.730473);
        List<Marker> markers = f.getMap().getMarkers();
        // All 19 branches of the fixture database get a marker.
        assertEquals(19, markers.size());
        // The sort item shows only while the list is up, not over the map.
        assertFalse(menu().findItem(R.id.action_sort).isVisible());
        f.getView().findViewById(R.id.show_list_btn).performClick();
        assertEquals(View.GONE, shown(R.id.map_view));
        assertEquals(View.VISIBLE, shown(R.id.bank_list));
        assertTrue(menu().findItem(R.id.action_sort).isVisible());
        List<String> names = col(R.id.branch_name);
        assertEquals(Arrays.asList("Lyman Bank, Velyka Arnautska", "Southern Credit, Uspenska"), names.subList(0, 2));
        assertEquals("USD: 27.40/27.75\nEUR: 32.20/32.70\nRUB: 0.3670/0.3920", col(R.id.rate_data).get(0));
        assertEquals("0.000 km", col(R.id.distance).get(0));
        assertTrue(nearestFirst());
        // Entry 0 orders by name, case-insensitively, as the comparison with a copy sorted by
        // String.CASE_INSENSITIVE_ORDER checks.
        sort(0);
        names = col(R.id.branch_name);
        List<String> sorted = new ArrayList<>(names);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, names);
        // Entry 1 puts the row starting "USD: 27.40" first and the one starting "USD: 27.20" last
        // at index 18, so it orders by the first USD figure, highest first.
        sort(1);
        List<String> rates = col(R.id.rate_data);
        assertTrue(rates.get(0).startsWith("USD: 27.40") && rates.get(18).startsWith("USD: 27.20"));
        // Entry 2 brings back distance order.
        sort(2);
        assertTrue(nearestFirst());

        // A row tap goes back to the map, centres the camera on that row's marker at zoom 18 and
        // opens its info window; the asserts expect row 2 to belong to marker 2 in distance order.
        list(20000).getChildAt(2).performClick();
        assertEquals(View.VISIBLE, shown(R.id.map_view));
        assertEquals(markers.get(2).getPosition(), f.getMap().getCameraPosition().target);
        assertEquals(18f, f.getMap().getCameraPosition().zoom, 0);
        assertTrue(markers.get(2).isInfoWindowShown());
        assertFalse(menu().findItem(R.id.action_sort).isVisible());

        // first is the first row whose name starts with the text before the comma in the far
        // marker's title. It lies below the 150-pixel window until the info-window click shows the
        // list scrolled to it.
        Marker far = markers.get(18);
        names = col(R.id.branch_name);
        int first = 0;
        while (!names.get(first).startsWith(far.getTitle().split(",")[0])) first++;
        assertTrue(lastShown() < first);
        f.onInfoWindowClick(far);
        assertEquals(View.VISIBLE, shown(R.id.bank_list));
        assertTrue(lastShown() >= first);

        // A phone tap starts an ACTION_DIAL intent whose URI is "tel:" followed by the shown
        // number.
        TextView phone = list(20000).getChildAt(0).findViewById(R.id.phone);
        phone.performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone.getText(), dial.getScheme() + ":" + dial.getData().getSchemeSpecificPart());

        select(a, R.id.black_market);
        // Picking another section removes the near-me fragment.
        assertNull(a.getSupportFragmentManager().findFragmentByTag(NearMeFragment.TAG));
    }

    /** No permission (rationale, then request), no location: default location, position error. */
    @Test
    public void noLocation() {
        // With the rationale flag set for coarse location, start shows the explanation dialog
        // first, and no permission is requested until its positive button is clicked.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION, true);
        a = startActivity();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(a.getString(R.string.request_permission), shadowOf(rationale).getMessage());
        assertNull(shadowOf(a).getLastRequestedPermission());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions).contains(ACCESS_FINE_LOCATION));
        // Approximate location alone granted: nothing is asked again.
        int shown = ShadowDialog.getShownDialogs().size();
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED, matched by position to the
        // requested permissions.
        a.onRequestPermissionsResult(978, shadowOf(a).getLastRequestedPermission().requestedPermissions, new int[] {0, -1});
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        nearMe();
        // With no last known location, near me shows the position error dialog, centres the camera
        // on a fixed default point and still places all 19 markers.
        assertEquals(a.getString(R.string.position_error), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals(new LatLng(46.4826027, 30.7364733), f.getMap().getCameraPosition().target);
        assertEquals(19, f.getMap().getMarkers().size());
    }

    /** A sort picked before the branches are loaded does not crash; the list fills once they are. */
    @Test
    public void sortBeforeLoad() {
        List<Runnable> queued = new ArrayList<>();
        // Sending every AsyncTask to a list holds the branch load, so the list is shown and sorted
        // while empty; running the held tasks then loads it.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        a = startActivity();
        nearMe();
        f.getView().findViewById(R.id.show_list_btn).performClick();
        sort(0);
        queued.forEach(Runnable::run);
        idle();
        assertEquals(19, list(20000).getChildCount());
    }

    /** No branch near the location: the no-results view. */
    @Test
    public void noBranchNear() {
        // No branch lies near 0,0, so the no-results layout is shown in place of the transition
        // container.
        openNearMe(0, 0);
        assertEquals(View.VISIBLE, shown(R.id.nores_layout));
        assertEquals(View.GONE, shown(R.id.transition_container));
    }
}
