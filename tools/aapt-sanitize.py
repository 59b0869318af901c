#!/usr/bin/env python3
"""Rewrites unpacked AAR res/ folders in place so that Debian's aapt 10 (API 29 framework) links them.
usage: aapt-sanitize.py framework-res.apk RES_DIR...
- <id name=x/> -> <item type="id" name=x/>; <macro>s inlined and removed; "30%" dimens -> fraction items
- "@id/" -> "@+id/" outside values/ (forward references)
- folders qualified -v30 and up are deleted
- format= dropped from android: attrs in declare-styleable; duplicate attrs in one styleable dropped
- android: attributes the framework does not know: dropped from XML and styles; in a declare-styleable
  they become a local attr aaptstub_android_X (gen-lib-r.py maps R.styleable.*_android_X to it)"""
import os, re, shutil, subprocess, sys

fw, dirs = sys.argv[1], sys.argv[2:]
dump = subprocess.run(["aapt", "dump", "resources", fw], capture_output=True, text=True).stdout
known = set(re.findall(r"android:attr/([A-Za-z0-9_]+)", dump))

def api_of(folder):
    m = re.search(r"-v(\d+)(?:-|$)", folder)
    return int(m.group(1)) if m else 0

macros = {}
for d in dirs:
    if not os.path.isdir(d): continue
    for sub in list(os.listdir(d)):
        if api_of(sub) >= 30: shutil.rmtree(os.path.join(d, sub))
    for root, _, files in os.walk(d):
        for f in files:
            if f.endswith(".xml"):
                for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(os.path.join(root, f), encoding="utf-8").read(), re.S):
                    macros[m.group(1)] = m.group(2).strip()

def unknown(name): return name not in known

def fix_styleable(m):
    body, seen, out = m.group(2), set(), []
    for a in re.finditer(r'<attr\b[^>]*?(?:/>|>.*?</attr>)', body, re.S):
        t = a.group(0)
        n = re.search(r'name="([^"]+)"', t).group(1)
        if n in seen: continue
        seen.add(n)
        if n.startswith("android:"):
            if unknown(n[8:]): t = '<attr name="aaptstub_android_%s"/>' % n[8:]
            else: t = re.sub(r'\s+format="[^"]*"', "", t)
        out.append(t)
    return m.group(1) + "\n".join(out) + m.group(3)

stubs = set()
for d in dirs:
    if not os.path.isdir(d): continue
    for root, _, files in os.walk(d):
        values = os.path.basename(root).startswith("values")
        for f in files:
            if not f.endswith(".xml"): continue
            p = os.path.join(root, f)
            s = o = open(p, encoding="utf-8").read()
            if values:
                s = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
                s = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s)
                s = re.sub(r'<macro name="[^"]+">.*?</macro>', "", s, flags=re.S)
                s = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
                s = re.sub(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', fix_styleable, s, flags=re.S)
                stubs.update(re.findall(r'<attr name="(aaptstub_android_[A-Za-z0-9_]+)"/>', s))
                s = re.sub(r'\s*<item name="android:([A-Za-z0-9_]+)"[^>]*?(?:/>|>.*?</item>)',
                           lambda m: "" if unknown(m.group(1)) else m.group(0), s, flags=re.S)
            else:
                s = s.replace('"@id/', '"@+id/')
            s = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
            s = re.sub(r'\s+android:([A-Za-z0-9_]+)="[^"]*"', lambda m: "" if unknown(m.group(1)) else m.group(0), s)
            if s != o: open(p, "w", encoding="utf-8").write(s)
# each stand-in attr is declared once, top-level, so that styleables in several AARs may name it
if stubs and dirs:
    d = next(x for x in dirs if os.path.isdir(x))
    os.makedirs(os.path.join(d, "values"), exist_ok=True)
    open(os.path.join(d, "values", "aaptstub_attrs.xml"), "w").write(
        "<resources>\n" + "".join('  <attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>\n' % n for n in sorted(stubs)) + "</resources>\n")
