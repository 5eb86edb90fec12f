-- The XMPP server of the group-chat and message-event tests: loopback only,
-- plain sign-in, a multi-user chat component. .ci/run starts it.
run_as_root = true
plugin_paths = { "/var/tmp/messaging-xmpp/plugins" }
certificates = "/var/tmp/messaging-xmpp"
pidfile = "/var/tmp/messaging-xmpp/prosody.pid"
data_path = "/var/tmp/messaging-xmpp"
log = { info = "/var/tmp/messaging-xmpp/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
c2s_direct_tls_ports = { }
modules_enabled = { "roster", "saslauth", "disco", "muc_status_order" }
modules_disabled = { "s2s", "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
VirtualHost "localhost"
Component "conference.localhost" "muc"
	-- a new room is open at once: GroupChat cannot send its configuration
	-- (the field names are hidden), and a locked room admits no one before that
	muc_room_locking = false
