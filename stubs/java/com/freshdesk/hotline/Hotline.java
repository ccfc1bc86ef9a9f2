// Stand-in for the Freshdesk Hotline SDK (in-app chat): keeps the config and the user; there is
// no chat service here, so showConversations only logs who would chat.
package com.freshdesk.hotline;

import android.content.Context;
import android.util.Log;

public class Hotline {
    private static Hotline instance;
    private HotlineConfig config;
    private HotlineUser user = new HotlineUser();

    private Hotline() {
    }

    public static synchronized Hotline getInstance(Context context) {
        if (instance == null) instance = new Hotline();
        return instance;
    }

    public void init(HotlineConfig config) {
        this.config = config;
    }

    public HotlineUser getUser() {
        return user;
    }

    public void updateUser(HotlineUser user) {
        this.user = user;
    }

    public static void showConversations(Context context) {
        Hotline h = getInstance(context);
        Log.i("Hotline", "showConversations user=" + h.user + " app=" + (h.config != null ? h.config.appId : null));
    }
}
