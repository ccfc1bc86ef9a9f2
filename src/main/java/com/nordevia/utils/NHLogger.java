/*
 * Sets up a log4j file logger once, when the class loads, and sends messages through logInfo to
 * both logcat and that file. If setup throws, the exception is printed and logger stays null, so
 * logInfo then writes only to logcat.
 */
package com.nordevia.utils;

import android.os.Environment;
import android.util.Log;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Logger;

public class NHLogger {

    static private Logger logger;
    private static final LogConfigurator mLogConfigurator = new LogConfigurator();

    static {
        try {
            configureLog4j();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The file is capped at 512 * 1000 = 512000 bytes with no backups kept; "nuhabit" is the
     * logger that logInfo writes to.
     */
    private static void configureLog4j() {
        // set the filename where you want to store the log messages
        String fileName = getLoggerPath();
        // layout of each log line
        String filePattern = "%d - [%c] - %p : %m%n";
        // number of backup files to keep
        int maxBackupSize = 0;
        // get size of single file
        long maxFileSize = 512 * 1000;
        // configure parameters
        configure(fileName, filePattern, maxBackupSize, maxFileSize);
        // get logger for this instance
        logger = Logger.getLogger("nuhabit");
    }

    /**
     * Resolves to the root of external storage; for example, a root of /sdcard gives
     * /sdcard/nuhabits.log.
     */
    public static String getLoggerPath() {
        return Environment.getExternalStorageDirectory()
         + "/nuhabits.log";
    }

    private static void configure(String fileName, String filePattern, int maxBackupSize, long maxFileSize) {
        mLogConfigurator.setFileName(fileName);
        mLogConfigurator.setMaxFileSize(maxFileSize);
        mLogConfigurator.setFilePattern(filePattern);
        mLogConfigurator.setMaxBackupSize(maxBackupSize);
        mLogConfigurator.setUseLogCatAppender(true);
        mLogConfigurator.configure();
    }

    public static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }

    public static void logInfo(String msg) {
        Log.v("COMM", msg);
        try {
            // The null check covers a failed static setup, and the catch keeps a log4j exception
            // from reaching the caller.
            if(logger != null){
                logger.info(msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
