-- Stand-in XMPP server: Prosody config for the app's XMPP domain "localhost" on 127.0.0.1:5222.
-- It stands in for the app's real XMPP server. Started by stubs/start (in the foreground, in the background):
--   PROSODY_DIR=<dir> prosody --config stubs/prosody/prosody.cfg.lua -F
-- Data, certificates (none needed) and the log go under $PROSODY_DIR (default target/prosody, relative to the project root).
-- Accounts can be made with: PROSODY_DIR=<dir> prosodyctl --config stubs/prosody/prosody.cfg.lua register USER localhost PASSWORD
local dir = ENV_PROSODY_DIR or "target/prosody"

data_path = dir .. "/data"
certificates = dir .. "/certs"
log = { { levels = { min = "info" }, to = "file", filename = dir .. "/prosody.log" } }
plugin_paths = { ENV_PROSODY_PLUGINS or "stubs/prosody" } -- absolute (stubs/start sets it): Prosody changes directory
run_as_root = true
daemonize = false

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
admins = { }

modules_enabled = {
	"roster"; "saslauth"; "disco"; "register"; "vcard"; "private"; "blocklist"; "pep"; "ping"; "offline"; "time"; "version";
}
modules_disabled = { "s2s"; "tls"; "posix" }

-- no TLS on loopback
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

allow_registration = true
registration_allowlist = { "127.0.0.1", "::1" }

VirtualHost "localhost"

Component "conference.localhost" "muc"
	restrict_room_creation = false
	max_history_messages = 50

-- Circles, locations and room owners live here: the users create the nodes (mod_yiim_pubsub_create,
-- beside this file) with publish_model=open, so that everyone may publish to them.
Component "pubsub.localhost" "pubsub"
	modules_enabled = { "yiim_pubsub_create" }
	pubsub_max_items = 100000
