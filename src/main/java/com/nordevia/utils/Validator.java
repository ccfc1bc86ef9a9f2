package com.nordevia.utils;

import android.util.Patterns;

/**
 * Checks what the user typed in the sign-in and sign-up forms.
 */
public class Validator {

    public boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
