package com.bravirel.net;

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

	void onEvent(BaseRecordProperty evt, Context2 client)
	{
		super.onEvent(evt, client);
		switch (evt.getType())
		{
			case 14:
				CommandHandler handler = connection.registry.getCommandHandlers().find(evt.getName());
				if (handler != null) connection.properties.dispatchCommand(connection, handler, client);
				break;
			case 3:
				MessageFilter filter = connection.registry.getMessageFilters().find(evt.getName());
				if (filter != null) connection.properties.dispatchFilter(connection, filter, client);
				break;
			case 2:
				ResponseHandler response = connection.registry.getResponseHandlers().find(evt.getName());
				if (response != null) connection.properties.dispatchResponse(connection, response, client);
				break;
			default:
				break;
		}
	}

}
