// Stand-in for Google Analytics' StandardExceptionParser: "Type (@where) {thread}".
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    /**
     * Top frame only; Google's parser prefers app frames.
     */
    public String getDescription(String threadName, Throwable t) {
        StackTraceElement[] st = t.getStackTrace();
        return t.getClass().getSimpleName() + (st.length > 0 ? " (@" + st[0] + ")" : "") + " {" + threadName + "}";
    }
}
