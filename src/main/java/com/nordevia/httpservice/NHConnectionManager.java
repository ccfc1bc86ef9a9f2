/*
 * Downloads a zipped habit list from a configurable server, saves it to a path supplied by
 * NHDataManager, unpacks it into a freshly cleared directory and reports the outcome to a
 * registered listener. Callers use the single shared instance: they register a
 * HabitCoachSkillListFetchListener, then call sendHabitCoachSkillRequest. That call runs the
 * download, clear, unpack and check steps in order on the calling thread. The listener is told
 * once per request: with the unpack directory on success, or with null on any failure, provided a
 * listener is set.
 */
package com.nordevia.httpservice;

import android.content.Context;
import android.util.Log;

import com.nordevia.model.NHDataManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class NHConnectionManager {
    public static final String IMAGE_SERVER = "";
    /**
     * The nuhabits.listServer system property overrides the list server address; without it the
     * built-in default is used.
     */
    public static final String LIST_SERVER = System.getProperty("nuhabits.listServer", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/habitlist.zip?alt=media&token=YOUR_TOKEN");
    private Context context = null;

    /**
     * Created eagerly, and the private constructor leaves getInstance as the only way in, so
     * listeners set here are shared by every caller.
     */
    private static NHConnectionManager ourInstance = new NHConnectionManager();

    private NHConnectionManager() {
    }

    /**
     * Replaces any earlier listener; the listener is read only at the end of a request, so
     * whichever one is set then is the one notified.
     */
    public void setHabitCoachSkillListResponseListener(HabitCoachSkillListFetchListener listResponseListener)
    {
        listFetchListener = listResponseListener;
    }

    public void setHabitCoachSkillImageResponseListener(HabitCoachSkillImageFetchListener imageFetchListener)
    {
        this.imageFetchListener = imageFetchListener;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    public static NHConnectionManager getInstance() {
            return ourInstance;
    }

    private HabitCoachSkillListFetchListener listFetchListener = null;
    private HabitCoachSkillImageFetchListener imageFetchListener = null;

    public void sendHabitCoachSkillRequest()
    {
        // Stays true unless the unpacked directory exists and a listener receives the success
        // call. Any exception or missing file leaves it true, so the null callback below fires.
        boolean reportError = true;
        try {
            String dataDir = NHDataManager.getInstance().getHabitResponseSavePath();
            String destDir = NHDataManager.getInstance().getHabitResponseUnzipPath();
            // downloadFromURL swallows its own errors, so a failed download shows up here only as
            // a missing file in the check below.
            downloadFromURL(LIST_SERVER, dataDir);
            File file = new File(dataDir);
            //..check
            if (file.exists()) {

                try {
                    File destDirFile = new File(destDir);
                    // Only direct children are removed, so a child that is itself a non-empty
                    // directory survives and keeps destDir from being deleted; mkdirs then simply
                    // finds it present.
                    if (destDirFile.exists()) {
                        //..remove existing (a directory is deleted only once empty)
                        File[] oldFiles = destDirFile.listFiles();
                        for (int i = 0; oldFiles != null && i < oldFiles.length; i++) {
                            oldFiles[i].delete();
                        }
                        destDirFile.delete();
                    }
                    // Makes sure the target directory exists before unpackZip writes into it.
                    destDirFile.mkdirs();

                    //..unpack
                    NHDataManager.getInstance().unpackZip(dataDir, destDir);

                    //..check
                    File unzippedDir = new File(destDir);
                    if (unzippedDir.exists()) {
                        //..check unzipped files
                        String[] files = unzippedDir.list();
                        if (files != null) {
                            for (int i = 0; i < files.length; i++) {
                                String fileName = files[i];
                                // Each unpacked entry name is logged for debugging only; the list
                                // is not otherwise used.
                                Log.v("", "fileName :" + fileName);
                            }
                        }

                        if (this.listFetchListener != null) {
                            //..pass success only, if list fetch listener is available.
                            reportError = false;
                            this.listFetchListener.onHabitCoachSkillListResponse(destDir);
                        }
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Reached after both try blocks, so the download, unpack and missing-directory failures
        // all end here and report null.
        if(reportError)
        {
            if(this.listFetchListener != null)
            {
                this.listFetchListener.onHabitCoachSkillListResponse(null);
            }
        }
    }

    public void sendImageFetchRequest()
    {
    }

    public interface HabitCoachSkillListFetchListener
    {
        public void onHabitCoachSkillListResponse(String listDirPath);
    }

    private interface HabitCoachSkillImageFetchListener
    {
        public void onHabitCoachSkillImageResponse(String imagePath);
    }


    /**
     * Reads the whole response one byte at a time into memory, then writes it to savePath in a
     * single write that replaces any existing file. IO and other exceptions are printed and
     * swallowed, so callers must check for the file themselves.
     */
    public void downloadFromURL(String downloadURL,	String savePath) {
        try {
            URL url = new URL(downloadURL);
            File file = new File(savePath);

            URLConnection ucon = url.openConnection();

			/* Define IO streams used when saving the file. */
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            /* Collect the downloaded bytes in memory. */
            ByteArrayOutputStream bout = new ByteArrayOutputStream(50);
            DataOutputStream dout = new DataOutputStream(bout);
            int current = 0;
            while ((current = bis.read()) != -1) {
                dout.writeByte(current);
            }
            // The file is opened only after reading finishes, so a download that fails midway
            // never truncates an existing file at savePath.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bout.toByteArray());
            fos.close();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
