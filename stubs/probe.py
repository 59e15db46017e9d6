#!/usr/bin/env python3
"""Part of the local stand-in for the ads and update servers (stubs/server.py): asks https://127.0.0.1:443
for /api/app/version, trusting only CERT_PEM.
Exit 0: the stand-in made with CERT_PEM answers; 1: nothing listens; 2: something else answers."""
import http.client
import ssl
import sys

try:
    conn = http.client.HTTPSConnection("127.0.0.1", 443, timeout=3,
                                       context=ssl.create_default_context(cafile=sys.argv[1]))
    conn.request("GET", "/api/app/version")
    sys.exit(0 if conn.getresponse().status == 200 else 2)
except ConnectionRefusedError:
    sys.exit(1)
except (OSError, http.client.HTTPException):
    sys.exit(2)
