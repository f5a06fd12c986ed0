#!/usr/bin/env python3
"""Unpacks each copied AAR to target/aars/NAME/, explodes its classes.jar and libs/*.jar into
target/classes, and rewrites the library resources that aapt v1 (API 29) rejects."""
import glob, io, os, re, shutil, sys, zipfile

target = sys.argv[1]
classes = os.path.join(target, "classes")
os.makedirs(classes, exist_ok=True)


def explode(jar_bytes):
    with zipfile.ZipFile(io.BytesIO(jar_bytes)) as jar:
        for name in jar.namelist():
            if name.endswith("/") or name.startswith("META-INF/") and not name.endswith(".kotlin_module"):
                continue
            out = os.path.join(classes, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(jar.read(name))


def fix_values(text):
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    text = re.sub(r'<item type="id" (name="[^"]*")\s*/>', r'<item type="id" \1/>', text)

    def styleable(m):
        seen, out = set(), []
        for part in re.split(r"(<attr\b[^>]*?(?:/>|>.*?</attr>))", m.group(0), flags=re.S):
            a = re.match(r'<attr\b[^>]*name="([^"]+)"', part)
            if a:
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
                if a.group(1).startswith("android:"):
                    part = re.sub(r'\sformat="[^"]*"', "", part)
            out.append(part)
        return "".join(out)

    return re.sub(r"<declare-styleable\b.*?</declare-styleable>", styleable, text, flags=re.S)


for aar in sorted(glob.glob(os.path.join(target, "aar-files", "*.aar"))):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(target, "aars", name)
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
        for entry in z.namelist():
            if entry == "classes.jar" or entry.startswith("libs/") and entry.endswith(".jar"):
                explode(z.read(entry))
    for path in glob.glob(os.path.join(dest, "res", "*", "*.xml")):
        folder = os.path.basename(os.path.dirname(path))
        with open(path, encoding="utf-8") as f:
            text = f.read()
        if folder.startswith("values"):
            fixed = fix_values(text)
        elif folder.startswith("layout"):
            fixed = text.replace('"@id/', '"@+id/')
        else:
            continue
        if fixed != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(fixed)
