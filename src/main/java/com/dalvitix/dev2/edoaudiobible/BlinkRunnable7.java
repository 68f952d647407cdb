package com.dalvitix.dev2.edoaudiobible;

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
        // Each run toggles the time label between visible (0) and invisible (4), which keeps its
        // layout space.
        if(audio.currentTimeView != null)
        {
            if(audio.sortEnabled)
                audio.currentTimeView.setVisibility(0);
            else
                audio.currentTimeView.setVisibility(4);
            audio.sortEnabled = !audio.sortEnabled;
        }
    }
}
