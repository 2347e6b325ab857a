package com.alvatia.realcurrency;

/**
 * Listener used when the caller needs no completion callback.
 */
public final class NoOpCompleteListener implements RcApp.OnShowAdCompleteListener {

    NoOpCompleteListener() {
    }

    /**
     * Default implementation that does nothing. The default value for OnShowAdCompleteListener.
     */
    @Override
    public void onShowAdComplete() {
    }
}
