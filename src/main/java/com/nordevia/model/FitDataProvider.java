/*
 * Reads today's step total through a Google Fit client that is built and connected for each
 * fetchData call. The read runs on a new worker thread started from onConnected, and the result
 * travels back only as the local broadcast built in sendUpdate. When the Fit app is missing, the
 * broadcast goes out at once and no client is made. A read whose status is not a success sends no
 * broadcast, but the client is still disconnected.
 */
package com.nordevia.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.nordevia.utils.CommonUtils;

import java.util.concurrent.TimeUnit;

/**
 * Today's step count from Google Fit, sent as provider "gfit" with the steps as data, or with the
 * error FIT_NOT_INSTALLED when the Fit app is missing.
 */
public class FitDataProvider implements DataProvider {

    @Override
    public void fetchData(final Activity activity) {
        if (!CommonUtils.isFitAppInstalled(activity)) {
            // Data is "0" here, so a receiver that ignores "error" still gets a number.
            sendUpdate(activity, "0", "FIT_NOT_INSTALLED");
            return;
        }
        // Each fetch has its own client, handed to its callback through this holder.
        final GoogleApiClient[] client = new GoogleApiClient[1];
        // The holder must be filled before connect() runs, because onConnected reads client[0]
        // from the other thread.
        client[0] = new GoogleApiClient.Builder(activity)
                .addApi(Fitness.HISTORY_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // await must not run on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Blocks the worker thread for up to 30 seconds while it waits for
                                // the day's aggregated step total.
                                DailyTotalResult totalResult = Fitness.HistoryApi.readDailyTotal(client[0], DataType.AGGREGATE_STEP_COUNT_DELTA).await(30, TimeUnit.SECONDS);
                                if (totalResult.getStatus().isSuccess()) {
                                    DataSet totalSet = totalResult.getTotal();
                                    // An empty set gives "0"; otherwise the steps of the first
                                    // data point are sent, so a single point of 4200 steps is
                                    // broadcast as "4200".
                                    sendUpdate(activity, "" + (totalSet.isEmpty() ? 0
                                            : totalSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt()), null);
                                }
                                // Disconnects whether or not the read succeeded, so each fetch
                                // frees its own client.
                                client[0].disconnect();
                            }
                        }).start();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .build();
        // Connecting is asynchronous: fetchData returns at once and onConnected fires later.
        client[0].connect();
    }

    private void sendUpdate(Activity activity, String data, String error) {
        Intent intent = new Intent("dataproviderupdate");
        intent.putExtra("provider", "gfit");
        intent.putExtra("data", data);
        // On success error is null, so receivers find no error value in the intent.
        intent.putExtra("error", error);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
