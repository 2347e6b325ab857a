/*
 * Holds one bank branch read from the database: its position, address, phone, bank id and a rates
 * text block, plus a distance in metres that updateDistance sets from the user's position.
 * getUsdBid reads the first rates line so that lists can be ordered by dollar bid, and getLatLng
 * turns the coordinates into a map position.
 */
package com.alvatia.realcurrency;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class BankBranch {
    private String name;
    private String address;
    private double longitude;
    private double latitude;
    private String phone;
    /**
     * Stays 0 until updateDistance runs. CurrencyDatabase calls it for every branch it builds, so
     * its lists can be sorted by metres from the given location.
     */
    private double distance;
    private int bankId;
    String rates;
    /**
     * getUsdBid reads only the first entry.
     */
    private String[] currencies={"USD", "EUR", "RUB"};

    BankBranch(int bankId, String name, String address, double latitude, double longitude, String phone, String rates) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.phone = phone;
        this.bankId = bankId;
        this.rates = rates;
    }

    public String getAddress() {
        return address;
    }

    public int getBankId() {
        return bankId;
    }

    public String getName() {
        return name;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Reads the bid of the "USD: bid/ask" line of rates, as CurrencyDatabase writes it. A missing
     * line or any parse failure returns 0.
     */
    public double getUsdBid() {
        try {
            for (String line : rates.split("\n")) {
                if (line.startsWith(currencies[0] + ": ")) {
                    // For example, "USD: 27.50/27.90" gives substring(5, 10), which is "27.50",
                    // which parses to 27.5. The comma replacement also lets a locale-formatted
                    // "27,50" parse.
                    return Double.parseDouble(line.substring(5, line.indexOf('/')).replace(',', '.'));
                }
            }
            return 0;
        } catch (Exception ex) {
            return 0;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPhone() {
        return phone;
    }

    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    public String getRates(){
        return rates;
    }

    public void updateDistance(Location currentLocation) {
        Location branchLocation = new Location("");
        branchLocation.setLatitude(latitude);
        branchLocation.setLongitude(longitude);
        // distanceTo returns metres. The empty provider name only labels the temporary Location.
        distance = currentLocation.distanceTo(branchLocation);
    }

    @Override
    public String toString() {
        return name;
    }
}
