/*
 * Downloads one image off the main thread and, if the image is usable, posts it as a big-picture
 * notification that opens SplashActivity. doInBackground skips the download when CommonStorage
 * says today's news update already succeeded, and any failure yields a null bitmap. onPostExecute
 * shows the notification only for a real image, then marks today as done and stops the news update
 * service. A skipped or failed run therefore changes neither of these.
 */
package com.nordevia.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.view.activities.SplashActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PictureStyleNotification extends AsyncTask<String, Void, Bitmap> {
    private Context mContext;
    private String title, message, imageUrl;

    public PictureStyleNotification(Context context, String title, String message, String imageUrl) {
        NHLogger.logInfo("Creating new PictureStyleNotification");
        mContext = context;
        this.title = title;
        this.message = message;
        this.imageUrl = imageUrl;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        InputStream in;
        Bitmap bitmap = null;
        try {
            NHLogger.logInfo("News Updator running in background " +imageUrl);
            // The URL comes from the constructor's imageUrl field; any params passed to execute
            // are ignored.
            if(!CommonStorage.getInstance(mContext).isNewsUpdateSuccessForToday()){
                URL url = new URL(this.imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                // A bad URL, a connection error, or an HTTP error status raised by getInputStream
                // lands in the catch blocks below and leaves bitmap null.
                connection.connect();
                in = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, which onPostExecute treats
                // the same as a failed download.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                connection.disconnect();
            } else {
                NHLogger.logInfo("PSN already downloaded for today.");
            }
        } catch (MalformedURLException e) {
            NHLogger.logInfo("PictureStyleNotification Malformed URL" );
            e.printStackTrace();
        } catch (IOException e) {
            NHLogger.logInfo("PictureStyleNotification IO Exception" );
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        try {
            NHLogger.logInfo("PictureStyleNotification Post execute " +mContext);
            // The height check rejects a null result and any image 10 pixels tall or less; for
            // example, a 1x1 image is not shown.
            if(result != null && result.getHeight() > 10){
                Intent intent = new Intent(mContext, SplashActivity.class);
                intent.putExtra("type","use_reminder");
                // Request code 100 with FLAG_ONE_SHOT means the tap intent can be sent only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 100, intent, PendingIntent.FLAG_ONE_SHOT);

                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notif = new Notification.Builder(mContext).setContentIntent(pendingIntent)
                        .setContentTitle(this.title).setContentText(this.message)
                        .setSmallIcon(R.drawable.ic_stat_nu)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notif_settings_head))
                        .setStyle(new Notification.BigPictureStyle().bigPicture(result)).build();

                // FLAG_AUTO_CANCEL dismisses the notification when the user taps it.
                notif.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(NewsUpdateReceiver.NOTIFICATION_ID,notif);
                // These two steps run only after notify returns. An exception anywhere above is
                // caught and logged instead, leaving today unmarked so that a later run downloads
                // again.
                CommonStorage.getInstance(mContext).setNewsUpdateSuccessForToday();
                NHDataManager.getInstance().stopNewsUpdateService();
            } else {
                NHLogger.logInfo("PictureStyleNotification result is null" );
            }
        }catch (Exception ex){
            NHLogger.logInfo("News update service exception :" + Log.getStackTraceString(ex));
            ex.printStackTrace();
        }
    }
}
