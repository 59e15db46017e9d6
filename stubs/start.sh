#!/usr/bin/env bash
# Starts the local stand-in for the ads server and the app-update server (stubs/server.py), which cannot be
# had here, on https://127.0.0.1:443 in the background, and returns once it answers. Stop it with stubs/stop.sh.
# Each start makes a fresh self-signed certificate (openssl; Debian package "openssl", which the JDK's
# ca-certificates pulls in) for localhost and the app's host names, and a PKCS12 trust store holding it
# (keytool, from the JDK) that pom.xml hands to the test JVM. Everything made goes to stubs/generated/ (git-ignored).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
gen="$here/generated"
names="DNS:localhost,DNS:ads-server.example,DNS:ads-backend.example,DNS:app-updates.example,IP:127.0.0.1"

status=0
[ -f "$gen/cert.pem" ] && { python3 "$here/probe.py" "$gen/cert.pem" || status=$?; } || status=1
if [ "$status" = 0 ]; then
    echo "stand-in already running (pid $(cat "$gen/server.pid" 2>/dev/null || echo '?'))"
    exit 0
fi
if [ "$status" = 2 ] || python3 -c 'import socket,sys; socket.create_connection(("127.0.0.1",443),2)' 2>/dev/null; then
    echo "stubs/start.sh: 127.0.0.1:443 is taken by another server (not this stand-in); stop it first" >&2
    exit 1
fi

rm -rf "$gen"
mkdir -p "$gen"
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=hagy-stand-in" \
    -addext "subjectAltName=$names" -keyout "$gen/key.pem" -out "$gen/cert.pem" >"$gen/make-cert.log" 2>&1 &&
keytool -importcert -noprompt -alias hagy-stand-in -file "$gen/cert.pem" \
    -keystore "$gen/truststore.p12" -storetype PKCS12 -storepass changeit >>"$gen/make-cert.log" 2>&1 ||
    { echo "stubs/start.sh: making the certificate or trust store failed:" >&2; cat "$gen/make-cert.log" >&2; exit 1; }

nohup python3 "$here/server.py" "$gen/cert.pem" "$gen/key.pem" >"$gen/server.log" 2>&1 &
echo $! >"$gen/server.pid"
for _ in $(seq 50); do
    if python3 "$here/probe.py" "$gen/cert.pem"; then
        echo "stand-in started (pid $(cat "$gen/server.pid")), log: $gen/server.log"
        exit 0
    fi
    kill -0 "$(cat "$gen/server.pid")" 2>/dev/null || break
    sleep 0.2
done
echo "stubs/start.sh: the stand-in did not answer; log:" >&2
cat "$gen/server.log" >&2
exit 1
