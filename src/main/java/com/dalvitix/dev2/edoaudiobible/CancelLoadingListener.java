package com.dalvitix.dev2.edoaudiobible;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener {
    final Audio26798 audio;

    CancelLoadingListener(Audio26798 audio26798) {
        audio = audio26798;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        // With no info task this does nothing. Otherwise it cancels the task with interruption and
        // closes dialog 3.
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.infoTask = null;
            audio.trackInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
