/*
 * Base for fragments that show bank branches both as map markers and as a list, and one button
 * switches between the two. When the map is ready, onMapReady picks the user's position or a fixed
 * fallback. MarkerLoadTask then calls the subclass's loadBanks off the UI thread, adds one marker
 * per branch through progress updates and ends with updateViews to fill the list. Subclasses
 * supply loadBanks, getMapZoom and getLastLocation. The banks list is shared by the adapter, the
 * sort actions and marker clicks, and listShown records which view the next toggle will reveal.
 */
package com.alvatia.realcurrency;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.rates.SortDialogFragment;

import icons.BankIconLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class BaseMapFragment extends Fragment implements View.OnClickListener,
        OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {
    /**
     * Null until MarkerLoadTask assigns it, so anything that reads it must run after the load.
     */
    private ArrayList<BankBranch> banks;
    private GoogleMap googleMap;
    private MapView mapView;
    private Button showListButton;
    private Location userLocation;
    private RecyclerView bankList;
    /**
     * Filled on the UI thread in onProgressUpdate. Each marker's tag holds its branch's bank id.
     */
    private ArrayList<Marker> markers;
    /**
     * True means the list is hidden and the next toggleList will show it. onActivityCreated sets
     * it to true, so the map is shown first.
     */
    private boolean listShown;
    private MenuItem sortMenuItem;
    private View noResultsLayout;
    /**
     * Set by useDefaultLocation. Once it is true, the my-location layer, its button and the
     * compass stay off.
     */
    private boolean locationFailed = false;
    private LinearLayout transitionContainer;

    abstract ArrayList<BankBranch> loadBanks();

    abstract int getMapZoom();

    /**
     * Linear search that returns the index of the first branch with this bank id, or -1. When a
     * bank has several branches, this is the first of them in the current sort order.
     */
    private int findBankIndex(int bankId) {
        for (int i = 0; i < banks.size(); i++) {
            if (banks.get(i).getBankId() == bankId) return i;
        }
        return -1;
    }

    /**
     * mapView is assigned in onCreateView, which runs before onActivityCreated calls this. The
     * callback is onMapReady.
     */
    private void requestMap() {
        if (mapView != null) {
            mapView.getMapAsync(this);
        }
    }

    /**
     * Reads banks, so it must be called after the load.
     */
    public LatLng getFirstBankPosition() {
        if (banks.size() > 0)
            return banks.get(0).getLatLng();
        else return null;
    }

    /**
     * Ascending metres, so the nearest branch comes first.
     */
    private void sortByDistance() {
        try {
            Collections.sort(banks, new Comparator<BankBranch>() {
                @Override
                public int compare(BankBranch o1, BankBranch o2) {
                    return Double.compare(o1.getDistance(), o2.getDistance());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Case-insensitive alphabetical order by branch name.
     */
    private void sortByName() {
        try {
            Collections.sort(banks, new Comparator<BankBranch>() {
                @Override
                public int compare(BankBranch o1, BankBranch o2) {
                    String name1 = o1.getName();
                    String name2 = o2.getName();
                    return name1.compareToIgnoreCase(name2);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The parameters are named in reverse, so this orders by USD bid from highest to lowest.
     * Branches with no USD line read 0 and come last. For example, bids 27.5, 0 and 28.1 sort to
     * 28.1, 27.5, 0.
     */
    private void sortByRate() {
        try {
            Collections.sort(banks, new Comparator<BankBranch>() {
                @Override
                public int compare(BankBranch o2, BankBranch o1) {
                    return Double.compare(o1.getUsdBid(), o2.getUsdBid());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        toggleList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the sort action never appears.
        setHasOptionsMenu(true);
        // The permission is requested as the fragment is created, before onMapReady checks it.
        if (getActivity() != null)
            ((StartActivity) getActivity()).requestLocationPermission();
        // Created here so that it exists before onProgressUpdate adds markers.
        markers = new ArrayList<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any items already in the menu, so it holds only the sort menu.
        menu.clear();
        inflater.inflate(R.menu.sort_menu, menu);
        sortMenuItem = menu.findItem(R.id.action_sort);
        // The sort action shows only while the list is on screen, that is, while listShown is
        // false.
        sortMenuItem.setVisible(!listShown);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.near_me, container, false);
        noResultsLayout = rootView.findViewById(R.id.nores_layout);
        mapView = rootView.findViewById(R.id.map_view);
        // The MapView needs the fragment's lifecycle calls passed on: onCreate here, and onPause,
        // onLowMemory and onDestroy below.
        mapView.setDrawingCacheEnabled(true);
        mapView.onCreate(savedInstanceState);
        showListButton = rootView.findViewById(R.id.show_list_btn);
        showListButton.setOnClickListener(this);
        bankList = rootView.findViewById(R.id.bank_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        bankList.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        bankList.addItemDecoration(itemDecoration);
        transitionContainer = rootView.findViewById(R.id.transition_container);
        return rootView;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default behaviour of centring on the marker and opening
        // its info window.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort) {
            SortDialogFragment sortDialog = new SortDialogFragment();
            sortDialog.setSortListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index of the chosen item: 0 sorts by name, 1 by USD bid and 2
                    // by distance. Any other value leaves the order as it is.
                    switch (which) {
                        case 0:
                            sortByName();
                            break;
                        case 1:
                            sortByRate();
                            break;
                        case 2:
                            sortByDistance();
                            break;
                    }
                    dialog.dismiss();
                    // A fresh adapter is set, so the list redraws in the new order. Before the
                    // branch load has assigned banks there is nothing to show yet.
                    if (banks != null) {
                        updateViews();
                    }
                }
            });
            sortDialog.show(getParentFragmentManager(), "");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // If the subclass has no last location, the fallback is used, so onPreExecute always has a
        // position to centre on.
        userLocation = getLastLocation();
        if (userLocation == null) useDefaultLocation();
        // setMyLocationEnabled is called only when fine location permission is granted. When the default
        // location is in use it receives false, as do the two calls below.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(!locationFailed);
        }

        setInfoWindowAdapter(googleMap);
        googleMap.getUiSettings().setMyLocationButtonEnabled(!locationFailed);
        googleMap.getUiSettings().setCompassEnabled(!locationFailed);

        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnMarkerClickListener(this);
        // Stored before the task starts, because onPreExecute and onProgressUpdate use it.
        this.googleMap = googleMap;
        MarkerLoadTask markerLoadTask = new MarkerLoadTask();
        // onPreExecute runs now on the UI thread and doInBackground runs on a worker thread. The
        // progress updates and onPostExecute then come back on the UI thread.
        markerLoadTask.execute();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    abstract Location getLastLocation();

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Info windows are only reachable from the map, so this toggle reveals the list. The list
        // then scrolls to the first branch of the marker's bank.
        toggleList();
        // The int cast is compared with the bank id passed to marker.setTag in onProgressUpdate.
        int bankId = (int) marker.getTag();
        int scrollTo = findBankIndex(bankId);
        // With -1, no branch matches and the list keeps its current scroll position.
        if (scrollTo != -1)
            bankList.getLayoutManager().scrollToPosition(scrollTo);
    }

    public Location getUserLocation() {
        return userLocation;
    }

    // Fallback position used when no location is available
    public void useDefaultLocation() {
        // Both onActivityCreated and onMapReady may call this. Each call builds a fresh Location
        // with the same fixed coordinates.
        userLocation = new Location("");
        userLocation.setLatitude(46.4826027);
        userLocation.setLongitude(30.7364733);
        // onActivityCreated and onMapReady both read this flag.
        locationFailed = true;
    }

    /**
     * Runs on the UI thread after the load and after each sort, and needs banks to be non-null.
     * With no branches, the no-results layout shows and the transition container is hidden.
     * Otherwise the reverse happens and a new adapter is bound to the current order.
     */
    public void updateViews() {
        if (banks.size() == 0) {
            noResultsLayout.setVisibility(View.VISIBLE);
        } else {
            noResultsLayout.setVisibility(View.GONE);
        }

        if (banks.size() > 0) {
            transitionContainer.setVisibility(View.VISIBLE);
        } else
            transitionContainer.setVisibility(View.GONE);

        if (banks.size() > 0) {
            // With an empty list the previous adapter stays bound, but its container is hidden.
            BankAdapter adapter = new BankAdapter();
            bankList.setAdapter(adapter);
        }
    }

    /**
     * Reads the shared banks list on every call instead of a copy, so row positions match the
     * list's current order.
     */
    class BankAdapter extends RecyclerView.Adapter<BankAdapter.BankViewHolder> {
        class BankViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            private TextView branchName;
            private TextView address;
            private TextView phone;
            private TextView distance;
            private TextView rateData;
            private ImageView bankIcon;

            BankViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                branchName = view.findViewById(R.id.branch_name);
                address = view.findViewById(R.id.address);
                phone = view.findViewById(R.id.phone);
                distance = view.findViewById(R.id.distance);
                rateData = view.findViewById(R.id.rate_data);
                bankIcon = view.findViewById(R.id.bankIcon);
                // Opens the dialer pre-filled with the shown number. ACTION_DIAL does not place
                // the call.
                phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
                                "tel", BankViewHolder.this.phone.getText().toString(), null));
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onClick(View view) {
                // A tapped row switches back to the map, zooms to 18 on that branch and opens the
                // info window of the marker at the same position.
                int index = getAdapterPosition();
                BankBranch bb = banks.get(index);
                toggleList();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(bb.getLatLng(), 18.0f));
                for (Marker marker: markers)
                {
                    // Only the tapped branch's marker shows its info window, as one is shown at a
                    // time and branches can share a bank id.
                    if (marker.getPosition().equals(bb.getLatLng())) {
                        marker.showInfoWindow();
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return banks.size();
        }

        @Override
        public void onBindViewHolder(BankViewHolder holder, int position) {
            BankBranch bb = banks.get(position);
            holder.branchName.setText(bb.getName());
            holder.address.setText(bb.getAddress());
            holder.phone.setText(bb.getPhone());
            double distance = bb.getDistance();
            // Distance is stored in metres, so dividing by 1000 gives kilometres. For example,
            // 1500 m shows as 1.500 followed by the km string. String.format uses the default
            // locale, so the decimal separator may be a comma.
            holder.distance.setText(String.format("%.3f", distance / 1000) + " " + getString(R.string.km));
            // The rates text has one "CUR: bid/ask" line for each currency that has a row.
            holder.rateData.setText(bb.getRates());

            holder.bankIcon.setImageBitmap(BankIconLoader.getBankIcon(String.valueOf(bb.getBankId()), getActivity()));
        }

        @Override
        public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.branch3, parent, false);
            return new BankViewHolder(view);
        }
    }

    public void setInfoWindowAdapter(GoogleMap googleMap) {
        // getInfoWindow always returns null. getInfoContents builds a two-line view: a bold centred
        // title from the marker's title and a grey 12sp snippet from its snippet.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker)
            {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // A new view is built for each marker. Because getInfoWindow returns null, the map
                // draws its standard frame around these contents.
                LinearLayout layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.VERTICAL);
                final TextView title = new TextView(getActivity());
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());

                final TextView snippet = new TextView(getActivity());
                snippet.setTextColor(Color.GRAY);
                snippet.setTextSize(12f);
                // The snippet is the branch's multi-line rates text, set in doInBackground.
                snippet.setText(marker.getSnippet());

                layout.addView(title);
                layout.addView(snippet);
                return layout;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before requestMap. If no location is known, the fallback is set and the error
        // message is shown here, and onMapReady asks for the location again once the map is ready.
        if (getLastLocation() == null) useDefaultLocation();
        if (locationFailed) {
            StartActivity.MessageDialogFragment.showMessage(
                    getString(R.string.position_error), getParentFragmentManager());
        }
        listShown = true;
        requestMap();
    }

    public void toggleList() {
        // Animates the visibility changes inside the container.
        TransitionManager.beginDelayedTransition(transitionContainer);
        mapView.setVisibility(listShown ? View.GONE : View.VISIBLE);
        bankList.setVisibility(listShown ? View.VISIBLE : View.GONE);
        showListButton.setText(listShown ? R.string.map_view : R.string.list_view);
        // sortMenuItem stays null until the options menu is created. listShown still holds its old
        // value here, so the item shows exactly when the list is about to appear.
        if (sortMenuItem != null)
            sortMenuItem.setVisible(listShown);
        // Flipped last, so every line above reads the value from before the toggle.
        listShown = !listShown;
    }

    /**
     * Carries a built MarkerOptions and its bank id from the worker thread to onProgressUpdate,
     * where the marker is added and tagged.
     */
    public class MarkerUpdate {
        public MarkerOptions markerOptions;
        public int bankId;
    }

    class MarkerLoadTask extends AsyncTask<Void, MarkerUpdate, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The loop reads its own list, as the user may sort banks on the UI thread meanwhile.
            ArrayList<BankBranch> loaded = loadBanks();
            // The shared list gets a copy, so sorting banks does not reorder loaded while the loop
            // reads it.
            banks = new ArrayList<>(loaded);
            // Emptied before the progress updates add the new markers.
            markers.clear();
            for (int i = 0; i < loaded.size(); i++) {
                BankBranch bb = loaded.get(i);
                double latitude = bb.getLatitude();
                double longitude = bb.getLongitude();
                LatLng location = new LatLng(latitude, longitude);
                String name = bb.getName();

                // Icons are looked up by the bank id as a string, here off the UI thread.
                Bitmap bitmap = BankIconLoader.getBankIconBitmap(String.valueOf(bb.getBankId()), getContext());

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(location)
                        .title(name)
                        .snippet(bb.getRates())
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                MarkerUpdate update = new MarkerUpdate();
                update.markerOptions = markerOptions;
                update.bankId = bb.getBankId();
                // Sends one update per branch. The map may only be changed on the UI thread, which
                // is where onProgressUpdate runs.
                publishProgress(update);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Fills the list and the empty-state views from banks.
            updateViews();
        }

        @Override
        protected void onProgressUpdate(MarkerUpdate ... markers) {
            // publishProgress is given one update at a time, so only the first element is read.
            MarkerOptions mo = markers[0].markerOptions;
            Marker marker = googleMap.addMarker(mo);
            // The int is boxed as an Integer tag, and onInfoWindowClick unboxes it to find the
            // branch.
            marker.setTag(markers[0].bankId);
            BaseMapFragment.this.markers.add(marker);
        }

        @Override
        protected void onPreExecute() {
            // Centres on userLocation, which onMapReady guarantees is non-null: first moveCamera at
            // zoom 10, then animateCamera at the subclass zoom.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    userLocation.getLatitude(), userLocation.getLongitude()), 10.0f));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    userLocation.getLatitude(), userLocation.getLongitude()), getMapZoom()));
        }
    }

    public GoogleMap getMap() {
        return googleMap;
    }
}
