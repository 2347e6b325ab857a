/*
 * Map fragment listing bank branches near the user: it sets the screen title on creation, asks the
 * host activity's rate store for branches near getUserLocation(), zooms the map to level 16 and
 * reads the last location from the activity.
 */
package com.alvatia.realcurrency;

import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;

public class NearMeFragment extends BaseMapFragment {
  public static String TAG = "NEAR_ME_FRAG";

  public static NearMeFragment newInstance() {
    NearMeFragment fragment = new NearMeFragment();
    fragment.setRetainInstance(true);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getActivity().setTitle(R.string.near_me);
  }

  @Override
  ArrayList<BankBranch> loadBanks() {
    // Both overrides cast the host to StartActivity, so this fragment only works when attached to
    // that activity.
    return ((StartActivity) getActivity()).getRateStore().getNearbyBranches(getUserLocation());
  }

  @Override
  int getMapZoom() {
    return 16;
  }

  @Override
  Location getLastLocation() {
    return ((StartActivity) getActivity()).getLastLocation();
  }
}
