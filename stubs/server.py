#!/usr/bin/env python3
"""Local stand-in for the ads server and the app-update server, which cannot be had here.

Not part of the app: the app's code calls https://ads-server.example, https://ads-backend.example and
https://app-updates.example; the test and start JVMs resolve those names to 127.0.0.1 (stubs/hosts) and trust
this server's self-signed certificate (made by stubs/start.sh), so the unchanged code reaches this server.

  GET    /api/ads          the JSON array in stubs/ads.json
  GET    /media/<name>     a plain placeholder PNG (any name)
  GET    /api/app/version  the version data: stubs/version.json, or what the last PUT stored
  PUT    /api/app/version  (loopback only) replace the version data with the request's JSON body
  DELETE /api/app/version  (loopback only) go back to stubs/version.json
  anything else            404

Usage: server.py CERT_PEM KEY_PEM [PORT]   (binds 127.0.0.1; start it with stubs/start.sh)
Plain Python 3 standard library.
"""
import json
import os
import ssl
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
ADS_FILE = os.path.join(HERE, "ads.json")
VERSION_FILE = os.path.join(HERE, "version.json")


def solid_png(width=320, height=180, rgb=(0x3F, 0x51, 0xB5)):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    row = b"\x00" + bytes(rgb) * width
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height))
            + chunk(b"IEND", b""))


PLACEHOLDER_PNG = solid_png()
version_override = None  # bytes stored by PUT /api/app/version


class Handler(BaseHTTPRequestHandler):
    def send_body(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, body):
        self.send_body(200, body, "application/json; charset=utf-8")

    def not_found(self):
        self.send_body(404, b'{"error":"not found"}', "application/json")

    def do_GET(self):
        path = self.path.split("?", 1)[0]
        if path == "/api/ads":
            with open(ADS_FILE, "rb") as f:
                self.send_json(f.read())
        elif path == "/api/app/version":
            if version_override is not None:
                self.send_json(version_override)
            else:
                with open(VERSION_FILE, "rb") as f:
                    self.send_json(f.read())
        elif path.startswith("/media/") and len(path) > len("/media/"):
            self.send_body(200, PLACEHOLDER_PNG, "image/png")
        else:
            self.not_found()

    do_HEAD = do_GET

    def admin_allowed(self):
        if self.path.split("?", 1)[0] != "/api/app/version":
            self.not_found()
            return False
        if self.client_address[0] != "127.0.0.1":
            self.send_body(403, b'{"error":"loopback only"}', "application/json")
            return False
        return True

    def do_PUT(self):
        global version_override
        if not self.admin_allowed():
            return
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            json.loads(body)
        except ValueError:
            self.send_body(400, b'{"error":"body is not JSON"}', "application/json")
            return
        version_override = body
        self.send_json(body)

    def do_DELETE(self):
        global version_override
        if not self.admin_allowed():
            return
        version_override = None
        with open(VERSION_FILE, "rb") as f:
            self.send_json(f.read())


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def __init__(self, address, context):
        super().__init__(address, Handler)
        self.context = context

    def get_request(self):
        # TLS handshake happens in the request's thread (on first read), so a stalled client blocks no one else
        sock, address = self.socket.accept()
        return self.context.wrap_socket(sock, server_side=True, do_handshake_on_connect=False), address

    def handle_error(self, request, client_address):
        print("stand-in: request from %s failed: %s" % (client_address, sys.exc_info()[1]), file=sys.stderr)


def main():
    if len(sys.argv) < 3:
        sys.exit(__doc__)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(sys.argv[1], sys.argv[2])
    port = int(sys.argv[3]) if len(sys.argv) > 3 else 443
    server = Server(("127.0.0.1", port), context)
    print("stand-in for the ads and update servers on https://127.0.0.1:%d" % port, file=sys.stderr, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
