-- Moves status 201 (the room was created) to the end of a multi-user chat
-- presence: the presence of a new room's owner lists 201 before 110, and
-- Smack 2.2.1 keeps only the last status of a presence.
local st = require "util.stanza";

module:hook("presence/full", function(event)
	local x = event.stanza:get_child("x", "http://jabber.org/protocol/muc#user");
	if not x then return; end
	local created = false;
	x:maptags(function(tag)
		if tag.name == "status" and tag.attr.code == "201" then
			created = true;
			return nil;
		end
		return tag;
	end);
	if created then
		x:reset():add_child(st.stanza("status", { code = "201" }));
	end
end, 100);
