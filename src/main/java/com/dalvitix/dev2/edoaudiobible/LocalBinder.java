package com.dalvitix.dev2.edoaudiobible;

import android.app.Service;
import android.os.Binder;

/**
 * Binder of a service bound from within this process: gives the client the service itself.
 */
public abstract class LocalBinder extends Binder
{
	public abstract Service getService();
}
