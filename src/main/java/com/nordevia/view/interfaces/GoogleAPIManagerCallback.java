/*
 * Three no-argument callbacks report a fitness client connection succeeding, suspending, or
 * failing.
 */
package com.nordevia.view.interfaces;

public interface GoogleAPIManagerCallback {
    public void onFitnessClientConnectionSuccess();
    public void onFitnessClientConnectionSuspended();
    public void onFitnessClientConnectionError();
}
