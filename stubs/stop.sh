#!/usr/bin/env bash
# Stops the local stand-in for the ads and update servers started by stubs/start.sh (its pid is in
# stubs/generated/server.pid). Does nothing if it is not running.
here="$(cd "$(dirname "$0")" && pwd)"
pidfile="$here/generated/server.pid"
[ -f "$pidfile" ] || exit 0
pid="$(cat "$pidfile")"
if tr '\0' ' ' <"/proc/$pid/cmdline" 2>/dev/null | grep -q "stubs/server.py"; then
    kill "$pid"
    echo "stand-in stopped (pid $pid)"
fi
rm -f "$pidfile"
