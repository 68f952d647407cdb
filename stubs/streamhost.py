#!/usr/bin/env python3
"""Stand-in for the live-stream host (a SHOUTcast-style radio server), which can't be had here.

Serves, on 127.0.0.1 only:
  /stream   an endless sound stream (a 440 Hz tone, WAV, 8 kHz 16-bit mono = 128 kbit/s), sent in
            real time; this is the URL the sample radio tracks name
  /7.html   the stream's stats as SHOUTcast serves them, read by the app's stream-info task
            (ExpandPlaylistTask): "current,status,peak,max,unique,bitrate,song title"

Usage: python3 stubs/streamhost.py PORT
"""
import math
import struct
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

RATE = 8000
CHUNK = b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * 440 * i / RATE)))
                 for i in range(RATE // 2))  # half a second of tone
HEADER = (b"RIFF" + struct.pack("<I", 0xFFFFFFFF) + b"WAVEfmt "
          + struct.pack("<IHHIIHH", 16, 1, 1, RATE, RATE * 2, 2, 16)
          + b"data" + struct.pack("<I", 0xFFFFFFFF))
MAX_LISTENERS = 32
SONG_TITLE = "Stand-in tone - 440 Hz"

lock = threading.Lock()
listeners = 0
peak = 0
unique = set()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        global listeners, peak
        if self.path == "/7.html":
            with lock:
                line = "%d,1,%d,%d,%d,%d,%s" % (listeners, peak, MAX_LISTENERS, len(unique),
                                                RATE * 16 // 1000, SONG_TITLE)
            body = ("<html><body>%s</body></html>" % line).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "text/html; charset=utf-8")
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)
        elif self.path == "/stream":
            self.send_response(200)
            self.send_header("Content-Type", "audio/wav")
            self.end_headers()
            with lock:
                listeners += 1
                peak = max(peak, listeners)
                unique.add(self.client_address[0])
            try:
                self.wfile.write(HEADER)
                while True:
                    self.wfile.write(CHUNK)
                    time.sleep(0.5)
            except (BrokenPipeError, ConnectionResetError):
                pass
            finally:
                with lock:
                    listeners -= 1
        else:
            self.send_error(404)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
