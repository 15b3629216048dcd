-- Part of the stand-in XMPP server (stubs/prosody): lets the users of the parent host create nodes on this
-- pubsub component; stock mod_pubsub lets only admins create them. Enabled in prosody.cfg.lua.
local jid_host = require "util.jid".host;
local parent = module.host:gsub("^[^.]+%.", "");
local service = module:depends("pubsub").service;
local get_affiliation = service.config.get_affiliation;

service.config.get_affiliation = function (jid, node, action)
	if action == "create" and jid_host(jid) == parent then
		return "owner";
	end
	return get_affiliation(jid, node, action);
end
