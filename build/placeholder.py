#!/usr/bin/env python3
"""Writes a placeholder PNG: one solid shape of one colour on a clear ground. The shape is rect (the
whole image), circle, clear (nothing, for a blank glyph) or box:x,y,w,h (a rect at that place).
Usage: build/placeholder.py <out.png> <width> <height> <#rrggbb> [rect|circle|clear|box:x,y,w,h]"""
import struct, sys, zlib

def png(path, w, h, colour, shape="rect"):
    r, g, b = (int(colour[i:i + 2], 16) for i in (1, 3, 5))
    box = [int(v) for v in shape[4:].split(",")] if shape.startswith("box:") else None
    def inside(x, y):
        if box:
            return box[0] <= x < box[0] + box[2] and box[1] <= y < box[1] + box[3]
        if shape == "circle":
            return ((x + .5 - w / 2) / (w / 2)) ** 2 + ((y + .5 - h / 2) / (h / 2)) ** 2 <= 1
        return shape == "rect"
    rows = b"".join(b"\0" + b"".join(bytes((r, g, b, 255)) if inside(x, y) else bytes(4) for x in range(w))
                    for y in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))

if __name__ == "__main__":
    png(sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), sys.argv[4], *sys.argv[5:6])
