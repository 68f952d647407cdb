/*
 * Passes the link string captured at construction to About24442.openUrl on every click of the
 * view.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

final class LinkClickListener
    implements android.view.View.OnClickListener
{
    final About24442 about;
    final String link;

    LinkClickListener(About24442 about24442, String s)
    {
        about = about24442;
        link = s;
    }

    public final void onClick(View view)
    {
        about.openUrl(link);
    }
}
