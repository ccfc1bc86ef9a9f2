// Stand-in for the Freshdesk Hotline SDK's HotlineUser: a name and an e-mail.
package com.freshdesk.hotline;

public class HotlineUser {
    private String name, email;

    public HotlineUser setName(String name) {
        this.name = name;
        return this;
    }

    public HotlineUser setEmail(String email) {
        this.email = email;
        return this;
    }

    @Override
    public String toString() {
        return name + " <" + email + ">";
    }
}
