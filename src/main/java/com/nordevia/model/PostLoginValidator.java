/*
 * Checks an email given at login against the email in the user details held by CommonStorage, and
 * holds a confirmation dialog for switching accounts. The activity and login email come from the
 * constructor and are shared by both methods.
 */
package com.nordevia.model;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.nordevia.utils.CommonStorage;

import org.json.JSONObject;

public class PostLoginValidator {

    private static final String LOG_TAG = "POSTLV";
    private Activity baseActivity;
    private String loginEmail = null;

    public PostLoginValidator(Activity activity, String loginEmail){
        this.baseActivity = activity;
        this.loginEmail = loginEmail;
    }

    /**
     * Parses the stored user details as JSON and reads its "email" field for a case-insensitive
     * comparison with the login email. Missing details, bad JSON or a missing field throw and are
     * only printed, and a null login email is only logged.
     */
    public void verifyLoginEmailAndProceed(){

        if(loginEmail != null) {
            try {
                String userDetailStr = CommonStorage.getInstance(baseActivity).getUserDetails();

                JSONObject jsonObject = new JSONObject(userDetailStr);

                String currentEmail = jsonObject.getString("email");

                currentEmail.equalsIgnoreCase(loginEmail);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }else{
            Log.v(LOG_TAG,"Fatal, login ID in email validation is null");
        }
    }

    /**
     * Builds and shows an OK/Cancel dialog on the given activity whose message names the login
     * email.
     */
    private void showAccountSwitchConfirmationDialog(){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    baseActivity);

            // set title
            alertDialogBuilder.setTitle("Switch accounts");

            // set dialog message
            alertDialogBuilder
                    .setMessage("Stop data collection for previous account and start collection for " + loginEmail + "?")
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                        }
                    })
                    .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }


}
