package com.dalvitix.dev2.edoaudiobible;

import android.app.Service;

/**
 * The LocalBinder the app's services return from onBind.
 */
public class ServiceBinder extends LocalBinder
{
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	@Override
	public Service getService() {
		return service;
	}
}
