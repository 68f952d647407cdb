/*
 * Refreshes the Audio26800 seek bar and time label from the service position. It reposts
 * audio.progressUpdater every 1000 ms while playing, so the loop ends once playback stops and must
 * be posted again to resume.
 */
package com.dalvitix.dev2.edoaudiobible;

final class ProgressUpdateRunnable4 implements Runnable
{
	final Audio26800 audio;

ProgressUpdateRunnable4(Audio26800 audio)
{
this.audio = audio;
}

	@Override
	public final void run()
    {
        if(audio.audioService == null)
            return;
        if(audio.seekBar != null)
        {
            int position = audio.audioService.getCurrentPosition();
            // A position of -1 shows "0:00" instead of a formatted time.
            if(position != -1)
            {
                audio.seekBar.setProgress(position);
                String time = TimeFormatter.format(position);
                audio.setCurrentTime(time);
            } else
            {
                audio.seekBar.setProgress(position);
                audio.setCurrentTime("0:00");
            }
            if(audio.audioService.isPlaying())
                audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
        } else
        {
            // Without a seek bar, refreshSeekBar() is called and nothing is reposted.
            audio.refreshSeekBar();
        }
    }
}
