/*
 * When the stored flag says news has not been updated successfully today, this started service
 * shows a picture-style reminder notification; otherwise it only logs.
 */
package com.nordevia.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nordevia.model.NHDataManager;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.NHLogger;
import com.nordevia.utils.PictureStyleNotification;

public class NewUpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NHLogger.logInfo("On Start Command of NewUpdateService");
        try {
            // Gives the shared data manager the application context if none has been set, so code
            // that relies on it has one.
            if(NHDataManager.getInstance().getContext() == null) {
                NHDataManager.getInstance().setContext(getApplicationContext());
            }
            boolean newsUpdatedToday = CommonStorage.getInstance(getApplicationContext()).isNewsUpdateSuccessForToday();
            if (!newsUpdatedToday) {
                // Notify to user with push notification
                new PictureStyleNotification(getApplicationContext(), "Nuhabit Updates", "Keep yourself updated with your habits!",
                        System.getProperty("nuhabits.newsImage", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/inactive_notification_img.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")).execute();
            } else {
                NHLogger.logInfo("News update is already success, not doing anything in service call");
            }
        } catch (Exception ex) {
            // Any exception is printed and swallowed, so the method still returns its start mode.
            ex.printStackTrace();
        }
        // START_NOT_STICKY tells the system not to recreate the service after killing it unless
        // new start intents arrive.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
