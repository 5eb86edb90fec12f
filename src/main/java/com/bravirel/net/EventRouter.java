/*
 * Routes incoming events to handlers looked up in the connection's registry, and passes callback
 * and filter registration and removal through to the connection's properties object. onEvent first
 * lets the base handler process the event. It then uses the event type to pick one of three
 * registry maps, keyed by the event's stored value. A found entry is dispatched together with the
 * context; a missing entry or any other type is ignored.
 */
package com.bravirel.net;

import com.bravirel.archive.BaseRecordProperty;
import com.bravirel.archive.Item;
import com.bravirel.archive.TaggedElement;

class EventRouter extends BaseHandler
{
	private final Connection2 connection;

	EventRouter(Connection2 connection)
	{
		super(connection);
		this.connection = connection;
	}

	void addCallback(String name, Callback callback)
	{
		connection.properties.addCallback(connection, name, callback);
	}

	void removeCallback(String name)
	{
		connection.properties.removeCallback(connection, name);
	}

	void addFilter(String name, Callback callback)
	{
		connection.properties.addFilter(connection, name, callback);
	}

	void removeFilter(String name)
	{
		connection.properties.removeFilter(connection, name);
	}

	void onEvent(BaseRecordProperty evt, Context2 context)
	{
		// The base handling always runs before the type-specific dispatch, including for types
		// this switch ignores.
		super.onEvent(evt, context);
		switch (evt.getType())
		{
			case 14:
				Item handler = connection.registry.getCommandHandlers().get(evt.getStoredValue());
				if (handler != null) connection.properties.dispatchCommand(connection, handler, context);
				break;
			case 3:
				TaggedElement filter = connection.registry.getMessageFilters().get(evt.getStoredValue());
				if (filter != null) connection.properties.dispatchFilter(connection, filter, context);
				break;
			case 2:
				Item response = connection.registry.getResponseHandlers().get(evt.getStoredValue());
				if (response != null) connection.properties.dispatchResponse(connection, response, context);
				break;
			default:
				break;
		}
	}

}
