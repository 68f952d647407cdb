package com.dalvitix.dev2.edoaudiobible;

import android.view.View;

final class BlinkRunnable7 implements Runnable
{
final Audio26800 audio;

BlinkRunnable7(Audio26800 audio)
{
this.audio = audio;
}

	@Override
	public final void run()
    {
        // Each run toggles the time label between visible and invisible, which keeps its
        // layout space.
        if(audio.currentTimeView != null)
        {
            if(audio.sortEnabled)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            audio.sortEnabled = !audio.sortEnabled;
        }
    }
}
