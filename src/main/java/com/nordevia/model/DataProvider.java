package com.nordevia.model;

import android.app.Activity;

/**
 * A source of habit data outside the app. fetchData answers later with the local broadcast
 * "dataproviderupdate" carrying "provider" (the name it is registered under), "data" and, on
 * failure, "error".
 */
public interface DataProvider {

    void fetchData(Activity activity);
}
