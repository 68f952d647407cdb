package com.dalvitix.dev2.edoaudiobible;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class EmailHelper
{
	/**
	 * Offers the email apps a message to the address, with the subject and text filled in.
	 */
	public static void sendEmail(Context context, String to, String subject, String text)
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, null));
	}
}
