package jp.cyriria.sdk.services;

import de.greenrobot.event.EventBus;

/**
 * Base of the services that talk to the web view screen through the platform's event bus.
 * Platform.init hands the same bus to each of them.
 */
public abstract class Service {

	protected EventBus eventBus;

	public void setEventBus(EventBus eventBus) {
		this.eventBus = eventBus;
	}

}
