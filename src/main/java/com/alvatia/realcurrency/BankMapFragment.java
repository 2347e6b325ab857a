/*
 * Shows the branches of one bank. newInstance stores the bank id and name as arguments, and
 * loadBanks asks the rate store for that bank's branches sorted by distance from the user. Once
 * they load, updateViews flies the camera to the first, nearest branch at zoom 14. The menu is
 * emptied after the base class fills it, so the sort action does not appear here.
 */
package com.alvatia.realcurrency;

import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class BankMapFragment extends BaseMapFragment {
    public static BankMapFragment newInstance(int bankId, String bankName) {
        BankMapFragment fragment = new BankMapFragment();
        Bundle args = new Bundle();
        args.putString("BANK_NAME", bankName);
        args.putInt("ID", bankId);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    ArrayList<BankBranch> loadBanks() {
        // getUserLocation is already set here, because onMapReady assigns it before starting the task.
        return ((StartActivity) getActivity()).getRateStore().getBranchesOfBank(
                getArguments().getInt("ID"), getUserLocation(), StartActivity.bankRates);
    }

    @Override
    int getMapZoom() {
        return 14;
    }

    @Override
    Location getLastLocation() {
        return ((StartActivity) getActivity()).getLastLocation();
    }

    @Override
    public void updateViews() {
        super.updateViews();
        LatLng location = getFirstBankPosition();
        if (location != null) {
            // getFirstBankPosition returns null for an empty list, so the camera moves only when
            // branches were found.
            getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(location, getMapZoom()));
        }
    }
}
