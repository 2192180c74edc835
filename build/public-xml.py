#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: each resource that src/main/res holds, pinned to the id
that the first commit's R.java gives it (ids defined there too). Run from the project's root after adding resources."""
import glob, os, re

RES = "src/main/res"
ids = {}
for kind, body in re.findall(r"static final class (\w+) \{(.*?)\n    \}", open("src/main/java/org/belriro/android/digihudpro/R.java").read(), re.S):
    for name, value in re.findall(r"int (\w+) = (\d+);", body):
        ids[(kind, name)] = int(value)

found = set()
for path in glob.glob(RES + "/*/*"):
    folder, name = path.split("/")[-2:]
    kind = folder.split("-")[0]
    if kind != "values":
        found.add((kind, name.split(".")[0]))
    text = open(path, errors="replace").read() if path.endswith(".xml") else ""
    found.update(("id", i) for i in re.findall(r"@\+id/(\w+)", text))
    if kind == "values" and not name.startswith("public"):
        for tag, res in re.findall(r"<([\w-]+) [^>]*?name=\"([\w.]+)\"", text):
            tag = {"string-array": "array", "integer-array": "array", "item": None}.get(tag, tag)
            if tag in ("string", "color", "dimen", "bool", "array", "style", "integer"):
                found.add((tag, res.replace(".", "_")))
        found.update(("id", i) for i in re.findall(r"<item type=\"id\" name=\"(\w+)\"", text))

# aapt v1 pins only ids that a values file defines, so each pinned id is defined here too.
lines = ['    <item type="id" name="%s" />' % n for k, n in sorted(found) if k == "id" and (k, n) in ids]
lines += ['    <public type="%s" name="%s" id="0x%08x" />' % (k, n, ids[(k, n)])
         for k, n in sorted(found, key=lambda r: ids.get(r, 0)) if (k, n) in ids]
with open(RES + "/values/public.xml", "w") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % "\n".join(lines))
print(len(lines), "pinned;", "not in R.java:", sorted(r for r in found if r not in ids and r[0] != "id"))
