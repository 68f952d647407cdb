/*
 * Reads a recipient, subject and body from the app's string resources, passes them to
 * EmailHelper.sendEmail, then records an Email event and an Email screen view with Analytics.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.Context;
import android.content.res.Resources;

public class Email8725 {
    public void runIntent(Context context) {
    	Resources res = context.getApplicationContext().getResources();
    	String toAddress = res.getString(R.string.Email8725_address);
    	String subject = res.getString(R.string.Email8725_subject);
    	String emailText = res.getString(R.string.Email8725_text);
    	EmailHelper.sendEmail(context, toAddress, subject, emailText);
    	Analytics.trackEvent("Email", toAddress, subject);
    	Analytics.logScreen("Email");
    }
}
