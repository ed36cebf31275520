package org.teleal.cling.model;

import java.lang.reflect.Method;

public final class ClingLog {

    private static Method LogI = null;
    private static Class LogC = null;

    private ClingLog() {
    }

    /**
     * Logs through android.util.Log.i(String,String) when that class is available,
     * otherwise writes the message to System.out.
     *
     * @param TAG the log tag
     * @param message the message to log
     * @return 0 if the message went to the Android log, -1 otherwise
     */
    public static int i(String TAG, String message) {
        int returnValue = 0;

        String NAME = "android.util.Log";
        String STR_I = "i";

        //look up the Android LogI Method if it hasn't been found yet
        if (LogI == null) {
            Thread.currentThread().getContextClassLoader();
            try {
                Class logClass = Class.forName(NAME);
                if (logClass != null) {
                    Class loggerClass[] = new Class[2];
                    loggerClass[0] = String.class;
                    loggerClass[1] = String.class;
                    // This local shadows the LogI field, so the field is set through the class
                    // name below.
                    Method LogI = logClass.getMethod(STR_I, loggerClass);
                    ClingLog.LogI = LogI;
                    LogC = logClass;
                }
            } catch (Exception ex) {
                // Here LogI is the field; leaving it null makes the next call retry the lookup.
                LogI = null;
                LogC = null;
            }
        }

        //if the logger has been found, dump the message
        Method loggerMethod = LogI;
        if (loggerMethod != null) {
            Object messageStr[] = new Object[2];
            // A null tag or message throws NullPointerException here, outside the try, instead of
            // falling back to System.out.
            messageStr[0] = new String(TAG);
            messageStr[1] = new String(message);
            try {
                // Log.i is static, so the LogC receiver is ignored, and its own return value is
                // discarded.
                loggerMethod.invoke(LogC, messageStr);
            } catch (Exception ex) {
                // otherwise, send the message to System.out...
                System.out.println(TAG + ": " + message);
                returnValue = -1;
            }
        } else {
            // otherwise, send the message to System.out...
            System.out.println(TAG + ": " + message);
            returnValue = -1;
        }

        return returnValue;
    }
}
