/*
 * On the IntentService worker thread, and only when UpdateChecker.canUpdate allows it, runs four
 * rate loaders one after another, then broadcasts the same action MessageService sends.
 */
package com.alvatia.realcurrency.services;

import android.app.IntentService;
import android.content.Intent;

import loaders.AvalLoader;
import loaders.BlackMarketRatesLoader;
import loaders.MonobankLoader;
import loaders.RbkLoader;

import utils.UpdateChecker;

public class UpdateService extends IntentService {
  public UpdateService() {
    super("UpdateService");
  }

  private void notifyRatesUpdated() {
    Intent intent = new Intent("com.alvatia.realcurrency");
    sendBroadcast(intent);
  }

  @Override
  protected void onHandleIntent(Intent workIntent) {
    if (UpdateChecker.canUpdate(this)) {
      RbkLoader rbkLoader = new RbkLoader();
      rbkLoader.load(this);
      AvalLoader aval = new AvalLoader();
      aval.load(this);
      MonobankLoader monobank = new MonobankLoader();
      monobank.load(this);
      BlackMarketRatesLoader blackMarket = new BlackMarketRatesLoader();
      blackMarket.load(this);
      // Sent only after all four loads return, and not at all when no update was allowed.
      notifyRatesUpdated();
    }
  }
}
