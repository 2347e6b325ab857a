/*
 * Wraps the SQLCipher-encrypted database file rc.db, which holds banks, branches and cash rates.
 * The constructor deletes two older database files and sets up the helper. openDatabase must be
 * called before any query, because every query reads the database field it sets. Branch queries
 * read the BANK_VIEW columns for the current language, attach a rates text built from RATES to
 * each branch and sort the branches by distance from a given location. copyDatabaseFromAssets
 * overwrites the file with the bundled copy, and importRates replaces the rates from JSON.
 */
package com.alvatia.realcurrency;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrencyDatabase {
    /**
     * Static, so it is shared by all instances. Each constructor sets it to the absolute path of
     * rc.db.
     */
    private static String databasePath = "";
    private final Context context;
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    /**
     * Default column names that the constructor replaces with the language-specific ones from
     * resources. createBank reads columns by index, so the order must stay: address, latitude,
     * longitude, phone, branch name, bank id.
     */
    private String[] branchColumns = new String[] {"address_ua", "lat", "lon", "phone", "branch_name_ua", "BANK_ID"};
    private String bankNameColumn = "BANK_NAME";
    private String databasePassword;

    CurrencyDatabase(Context context) {
        this.context = context;
        updateLanguageColumns();
        deleteLegacyRcurrDatabase();
        deleteLegacyRcurraDatabase();
        // Loads SQLCipher's native libraries, which must happen before the helper opens any
        // database.
        SQLiteDatabase.loadLibs(context);
        // The returned value is the key passed to every getWritableDatabase and
        // getReadableDatabase call.
        databasePassword = RcApp.zabdhj();
        // Version 8: opening a file with any other version runs onUpgrade or onDowngrade, and both
        // of those only set created.
        helper = new DatabaseHelper(context, "rc.db", null, 8);
        databasePath = context.getDatabasePath("rc.db").getAbsolutePath();
    }

    /**
     * Reads the columns of the current language, which the user can change after the database is
     * opened.
     */
    private void updateLanguageColumns() {
        branchColumns = context.getResources().getStringArray(R.array.BRANCH_COL);
        bankNameColumn = context.getString(R.string.BANK_NAME);
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or -1. The nested finally blocks flush and close
     * the output and close the input, even when write or flush throws.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException{
        try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        } finally {
            try {
                if (os != null) {
                    try {
                        os.flush();
                    } finally {
                        os.close();
                    }
                }
            } finally {
                is.close();
            }
        }
    }

    /**
     * Reads by column index in branchColumns order. Returns null when the bank has no rate rows,
     * and both callers then skip that branch.
     */
    private BankBranch createBank(Cursor cursor, Location location) {
        int bankId = cursor.getInt(5);
        double latitude = cursor.getDouble(1);
        double longitude = cursor.getDouble(2);
        String address = cursor.getString(0);
        String phone = cursor.getString(3);
        String bankName = cursor.getString(4);
        // Runs one RATES query per currency, so n branches cost 3n queries.
        String rates = getRatesText(bankId);
        if (rates == null || rates.isEmpty())
            return null;
        BankBranch branch = new BankBranch(bankId, bankName, address, latitude, longitude, phone, rates);
        branch.updateDistance(location);
        return branch;
    }

    /**
     * Rouble rates get four decimals and the others two. For example, 0.3 formats as "0.3000" for
     * rub and "0.30" for usd.
     */
    private String getRateFormat(String curr) {
        if (curr.equals("rub"))
            return "%.4f";
        return "%.2f";
    }

    private  String getRatesText(int bankId) {
        Cursor c;
        String whereClause;
        float bid, ask;
        String askf, bidf;
        ArrayList<String> rates = new ArrayList<>();
        String[] currencies = new String[]{"usd", "eur", "rub"};
        for (String cur: currencies) {
            whereClause = "BANK_ID=" + bankId + " and CURR=\"" + cur + "\"";
            c = database.query("RATES", new String[] { "BUY", "SELL"}, whereClause, null, null, null, null);
            if (c.moveToFirst()) {
                bid = c.getFloat(0);
                ask = c.getFloat(1);
                askf = String.format(getRateFormat(cur), ask);
                bidf = String.format(getRateFormat(cur), bid);
                // For example, a bank with usd 27.5/27.9, no eur row and rub 0.3/0.32 gives "USD:
                // 27.50/27.90\nRUB: 0.3000/0.3200". A bank with no rows at all gives the empty
                // string.
                rates.add(cur.toUpperCase() + ": " + bidf + "/" + askf);
            }
            c.close();
        }
        return TextUtils.join("\n", rates);
    }

    public void copyDatabaseFromAssets() throws IOException {
        // Closes the helper so that the file is not open while it is overwritten.
        helper.close();
        AssetManager assetManager = context.getAssets();
        InputStream is = assetManager.open("rc.db");
        OutputStream os;
        try {
            // If the output file cannot be opened, the asset stream is closed before the error is
            // rethrown. Otherwise copyStream closes both streams.
            os = new FileOutputStream(databasePath);
        } catch (IOException e) {
            is.close();
            throw e;
        }
        copyStream(is, os);
        // Opening the copied file once makes the helper compare its version with 8 and run its
        // callbacks. The handle is then closed, so openDatabase must be called again before any
        // query.
        SQLiteDatabase db = helper.getWritableDatabase(databasePassword);
        db.close();
    }

    public void deleteDatabase() {
        helper.close();
        // This local variable shadows the static field but names the same file.
        String databasePath = context.getDatabasePath("rc.db").getAbsolutePath();
        File f = new File(databasePath);
        if (f.exists()) {
            f.delete();
        }
    }

    public void deleteLegacyRcurrDatabase() {
        String databasePath = context.getDatabasePath("rcurr.db").getAbsolutePath();
        File f = new File(databasePath);
        if (f.exists()) {
            f.delete();
        }
    }

    public void deleteLegacyRcurraDatabase() {
        String databasePath = context.getDatabasePath("rcurra.db").getAbsolutePath();
        File f = new File(databasePath);
        if (f.exists()) {
            f.delete();
        }
    }

    public String getBankName(int bankId) {
        // Reloading the column names lets a language change made since the last query take effect.
        updateLanguageColumns();
        Cursor c = database.query("BANKS", new String[] { bankNameColumn }, "F_ID=\"" + bankId + "\"", null, null, null, null);
        String name = "";
        if (c.moveToFirst())
            name = c.getString(0);
        c.close();
        return name;
    }

    public ArrayList<BankBranch> getBranchesOfBank(int bankId, Location currentLocation, String secondRow) {
        updateLanguageColumns();
        ArrayList<BankBranch> branches = new ArrayList<>();
        // Keeps only BANK_VIEW rows whose R column is set. createBank then drops branches that
        // have no rates.
        String banksFilter = "R is not null and BANK_ID=\"" + bankId + '\"';
        Cursor c = database.query("BANK_VIEW", branchColumns, banksFilter, null, null, null, null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                BankBranch bank = createBank(c, currentLocation);
                if (bank != null)
                    branches.add(bank);
                c.moveToNext();
            }
        }
        c.close();
        // Sorted nearest first. The loop below then cuts the list to the nearest 100 branches.
        Collections.sort(branches, new Comparator<BankBranch>() {
            @Override
            public int compare(BankBranch o1, BankBranch o2) {
                return Double.compare(o1.getDistance(), o2.getDistance());
            }
        });

        while (branches.size() > 100) branches.remove(branches.size() - 1);
        return branches;
    }

    public ArrayList<BankBranch> getNearbyBranches(Location currLoc) {
        updateLanguageColumns();
        ArrayList<BankBranch> result = new ArrayList<>();
        // The search box reaches 0.1 degree each way in latitude and longitude, with exclusive
        // bounds. Its east-west width on the ground shrinks away from the equator.
        double diff = 0.1;
        double startLatitude = currLoc.getLatitude() - diff,
                stopLatitude = currLoc.getLatitude() + diff,
                startLongitude = currLoc.getLongitude() - diff,
                stopLongitude = currLoc.getLongitude() + diff;
        // For example, latitude 50.0 gives roughly lat<50.1 and lat>49.9, with each double written
        // in its default string form.
        String branchFilter = "lat<" + stopLatitude + " and lat>" + startLatitude
                + " and lon<" + stopLongitude + " and lon>" + startLongitude;
        Cursor c = database.query("BANK_VIEW", branchColumns, branchFilter, null, null, null, null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                BankBranch bb = createBank(c, currLoc);
                if (bb != null)
                    result.add(bb);
                c.moveToNext();
            }
        }
        c.close();
        // Unlike getBranchesOfBank, this result has no size limit.
        Collections.sort(result, new Comparator<BankBranch>() {
            @Override
            public int compare(BankBranch o1, BankBranch o2) {
                return Double.compare(o1.getDistance(), o2.getDistance());
            }
        });
        return result;
    }

    public String getBankWebsite(int bankId) {
        Cursor c = database.query("BANKS", new String[]{"www"}, "F_ID=\"" + bankId + "\"", null, null, null, null);
        String website = "";
        if (c.moveToFirst())
            website = c.getString(0);
        c.close();
        return website;

    }

    public boolean isNewlyCreated() {
        // True once the helper's onCreate, onUpgrade or onDowngrade has run in this instance. A
        // new file or a version different from 8 triggers one of them when the database is opened.
        return helper.created;
    }

    public void openDatabase() {
        // If opening for writing throws a SQLiteException, the readable open is tried. An
        // exception from that second open reaches the caller.
        try {
            database = helper.getWritableDatabase(databasePassword);
        } catch (SQLiteException ex) {
            database = helper.getReadableDatabase(databasePassword);
        }
    }


    private static class DatabaseHelper extends SQLiteOpenHelper {
        private boolean created = false;

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Creates no tables. It only records that the file was new, so the schema has to come
            // from the copied file.
            this.created = true;
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            this.created = true;
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both version-change paths only mark the helper as created and leave the existing
            // tables unchanged.
            this.created = true;
            onCreate(db);
        }
    }

    /**
     * Deletes every RATES row, then inserts rows per currency from arrays of objects with "id",
     * "b" and "s". This runs in a transaction: an exception is logged and rolls the import back,
     * so the earlier rates stay.
     */
    public void importRates(String json) {
        String[] currencies = new String[]{"usd", "eur", "rub"};
        database.beginTransaction();
        try {
            database.execSQL("delete from RATES");
            for (String curr: currencies) {
                // The JSON text is parsed again for each currency. A missing currency array
                // throws, which rolls back the whole import.
                JSONObject currencyRoot = new JSONObject(json);
                JSONArray cashRates = currencyRoot.getJSONArray(curr);
                for (int i = 0; i < cashRates.length(); i++) {
                    JSONObject rate = cashRates.getJSONObject(i);
                    int bankId = rate.getInt("id");
                    // Values are narrowed to float, and getRatesText reads them back with
                    // getFloat.
                    float buy = (float) rate.getDouble("b");
                    float sell = (float) rate.getDouble("s");
                    ContentValues values = new ContentValues();
                    values.put("BANK_ID", bankId);
                    values.put("CURR", curr);
                    values.put("BUY", buy);
                    values.put("SELL", sell);
                    // insertOrThrow turns a failed insert into an exception, so control reaches
                    // the catch and the transaction is not marked successful.
                    database.insertOrThrow("RATES", null, values);

                }
            }
            database.setTransactionSuccessful();
        }
        catch (Exception ex) {
            Log.e("DATABASE ERROR", ex.getMessage());
        } finally {
            database.endTransaction();
        }
    }
}
