/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY, reading the value when
 * run rather than when constructed.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

final class LegacyScrollRestorer implements Runnable
{
    final Radio33280 radio;
    final ScrollView scrollView;

    LegacyScrollRestorer(Radio33280 radioactivity, ScrollView scrollview)
    {
        radio = radioactivity;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
