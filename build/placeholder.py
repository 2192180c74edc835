#!/usr/bin/env python3
"""Writes a placeholder PNG: one solid shape (rect or circle) of one colour on a clear ground.
Usage: build/placeholder.py <out.png> <width> <height> <#rrggbb> [rect|circle]"""
import struct, sys, zlib

def png(path, w, h, colour, shape="rect"):
    r, g, b = (int(colour[i:i + 2], 16) for i in (1, 3, 5))
    rows = b""
    for y in range(h):
        row = b"\0"
        for x in range(w):
            inside = shape == "rect" or ((x + .5 - w / 2) / (w / 2)) ** 2 + ((y + .5 - h / 2) / (h / 2)) ** 2 <= 1
            row += bytes((r, g, b, 255)) if inside else bytes(4)
        rows += row
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))

if __name__ == "__main__":
    png(sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), sys.argv[4], *sys.argv[5:6])
