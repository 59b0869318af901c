#!/usr/bin/env python3
"""Writes one R.java per library package (AGP's way): the symbols of each AAR's own R.txt,
with the ids aapt gave them in the app's R.txt. Symbols aapt did not link are 0 and listed in
unlinked-symbols.txt beside the app's R.txt.
usage: gen-lib-r.py APP_R_TXT OUT_DIR AAR_DIR..."""
import os, re, sys

app_r, out, aars = sys.argv[1], sys.argv[2], sys.argv[3:]
APP_PKG = "com.opensource.i2pradio"

def read(path):
    d = {}
    for line in open(path):
        p = line.split(None, 3)
        if len(p) == 4: d[(p[1], p[2])] = (p[0], p[3].strip())
    return d

app = read(app_r)
unlinked = []
packages = {}
for a in aars:
    rt, mf = os.path.join(a, "R.txt"), os.path.join(a, "AndroidManifest.xml")
    if not (os.path.isfile(rt) and os.path.isfile(mf)): continue
    pkg = re.search(r'package="([^"]+)"', open(mf).read()).group(1)
    if pkg == APP_PKG: continue
    packages.setdefault(pkg, {}).update(read(rt))

for pkg, syms in packages.items():
    by_type = {}
    for (typ, name), (kind, _) in syms.items():
        val = app.get((typ, name))
        if val is None and typ == "styleable" and "_android_" in name:
            val = app.get((typ, name.replace("_android_", "_aaptstub_android_")))
        if val is None:
            unlinked.append(f"{pkg} {typ} {name}")
            val = (kind, "{ }" if kind == "int[]" else "0")
        by_type.setdefault(typ, []).append((val[0], name, val[1]))
    d = os.path.join(out, *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w") as f:
        f.write(f"package {pkg};\n\npublic final class R {{\n")
        for typ in sorted(by_type):
            f.write(f"  public static final class {typ} {{\n")
            for kind, name, v in sorted(by_type[typ], key=lambda x: x[1]):
                f.write(f"    public static final {kind} {name} = {v};\n")
            f.write("  }\n")
        f.write("}\n")
open(os.path.join(os.path.dirname(app_r), "unlinked-symbols.txt"), "w").write("\n".join(sorted(unlinked)) + "\n")
