package com.dalvitix.dev2.edoaudiobible;

import android.widget.ScrollView;

/**
 * Scrolls the given ScrollView to the list activity's saved trackInfoScrollY, read at run time
 * rather than at construction.
 */
final class ScrollRestorer implements Runnable
{
    final Radio32296 radio;
    final ScrollView scrollView;

    ScrollRestorer(Radio32296 radiolistactivity, ScrollView scrollview)
    {
        radio = radiolistactivity;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
