/*
 * Asks the user to confirm an e-mail address, then sends member JSON for it with an HTTP PUT. show
 * builds the dialog on the UI thread of the helper's activity, and only OK calls send. send does
 * the network work on a new thread and only logs the response code or the failure message, so the
 * caller learns nothing of the outcome.
 */
package services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.dortara.java.helper;
import com.lantenor.teon.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

// The mailing-list dialog: on OK the member JSON is PUT to the MailChimp list-member address
public class RestoreDialog {
    public static void show(final String title, final String message, final String email, final String json) {
        final Activity activity = helper.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message + "\n" + email).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int which) {
                        RestoreDialog.send(activity, email, json);
                    }
                }).setNegativeButton("Cancel", null).show();
            }
        });
    }

    // The address is the launch setting MailChimpUrl, else the resource, followed by the MD5 of the e-mail
    public static void send(final Context context, final String email, final String json) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String members = helper.getPref("MailChimpUrl");
                    if (members == null) {
                        members = context.getString(R.string.mailchimp_members_url);
                    }

                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    StringBuilder hash = new StringBuilder();
                    // The address is lower-cased before hashing, so one e-mail in any letter case
                    // maps to the same member path; each of the 16 digest bytes becomes two hex
                    // digits, which gives 32 characters.
                    for (byte b : md5.digest(email.toLowerCase().getBytes("UTF-8"))) {
                        hash.append(String.format("%02x", b));
                    }

                    // The hash is appended directly after the base address, so the base must
                    // already end with the separator the member path needs.
                    HttpURLConnection connection = (HttpURLConnection) new URL(members + hash).openConnection();
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(json.getBytes("UTF-8"));
                    out.close();
                    // getResponseCode sends the request and waits for the reply; the code is
                    // logged and nothing else is done with it.
                    Log.i("RestoreDialog", "mailchimp put " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("RestoreDialog", "mailchimp put fail: " + e.getMessage());
                }
            }
        }).start();
    }
}
