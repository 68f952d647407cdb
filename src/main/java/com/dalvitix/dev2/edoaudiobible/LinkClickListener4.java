/*
 * Opens the link given at construction through About24442.openUrl when the view this listener is
 * attached to is clicked.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

final class LinkClickListener4 implements View.OnClickListener {
    final About24442 about;
    final String link;

    LinkClickListener4(About24442 about24442, String str) {
        this.about = about24442;
        this.link = str;
    }

    @Override
    public final void onClick(View v) {
        this.about.openUrl(this.link);
    }
}
