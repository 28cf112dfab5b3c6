-- Prosody for the XMPP test: one virtual host, plain login on 127.0.0.1 without TLS.
local dir = os.getenv("PROSODY_DIR")
run_as_root = true
pidfile = dir .. "/prosody.pid"
data_path = dir .. "/data"
certificates = dir
log = { info = dir .. "/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(os.getenv("PROSODY_PORT") or "5222") }
s2s_ports = { }
modules_enabled = { "roster", "saslauth", "disco", "ping" }
modules_disabled = { "s2s" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
VirtualHost "localhost"
