// Stand-in for Google Play services' Plus API. The current person is the account named by the
// system property "nuhabits.google.account" ("email" or "email,Display Name"); with it unset
// there is no person (null) and no account name. Nothing is made up. clearDefaultAccount forgets the
// app's default account (see GoogleApiClient).
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    private static String[] account() {
        String p = System.getProperty("nuhabits.google.account", "").trim();
        if (p.isEmpty()) return null;
        String[] a = p.split(",", 2);
        return new String[] {a[0].trim(), a.length > 1 ? a[1].trim() : a[0].trim()};
    }

    public static final class PlusOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            final String[] a = account();
            if (a == null) return null;
            return new Person() {
                public String getDisplayName() {
                    return a[1];
                }

                public Image getImage() {
                    return new Image() {
                        public String getUrl() {
                            return null;
                        }
                    };
                }
            };
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            String[] a = account();
            return a == null ? null : a[0];
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            client.getContext().getSharedPreferences("gms.plus", Context.MODE_PRIVATE).edit().remove("picked").apply();
        }
    }
}
