/*
 * Checks e-mail address syntax and hands a pre-filled message, with optional attachment and body,
 * to an e-mail app the user picks. Problems are shown as toasts instead of being thrown.
 */
package com.miritix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import com.miritix.app.App;

import java.io.File;

public class EmailUtil {

    public static boolean isValidEMail(String email) {
        // A null address makes the matcher throw, which is caught and reported as invalid.
        try {
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches())
                return true;
            return false;
        } catch (NullPointerException ex) {
            return false;
        }
    }

    public static boolean sendEMail(String toEmail, String errMsg, String query) {
        return sendEMail(toEmail, errMsg, query, null);
    }

    public static boolean sendEMail(String toEmail, String subject, String query, File attachment) {
        boolean sent = true;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // This second call replaces the text/plain type set just before, so the intent carries
        // message/rfc822.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { toEmail });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        if (attachment != null) {
            // A failure to build the attachment URI is only toasted and logged, and the message is
            // still offered without it.
            try {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
            } catch (Throwable ex) {
                Ui.toast("An error occured while attaching error log");
                App.log().error(EmailUtil.class, ex);
            }
        }

        if (query != null) {
            intent.putExtra(Intent.EXTRA_TEXT, query);
        }

        try {
            // The chooser is started from the application object rather than an activity, which is
            // why FLAG_ACTIVITY_NEW_TASK is added. True means the chooser opened, not that mail
            // was sent, and false comes only from a missing handler.
            intent = Intent.createChooser(intent, "Send e-mail using...");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.instance().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Ui.toast("There are no e-mail clients installed.");
            sent = false;
        }
        return sent;
    }

    public static class Attachment {
        public String prefix;
        public String suffix;
        public byte[] data;
        public boolean deleteTmpFile;
    }

}
