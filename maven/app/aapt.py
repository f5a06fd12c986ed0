#!/usr/bin/env python3
"""Makes the R classes and the resource package (for Robolectric) with Debian's aapt from the
app's manifest and res/ and the res/ of every unpacked AAR."""
import glob, os, re, subprocess, sys

main, aars, target = sys.argv[1:4]
OWN_PACKAGES = ["com.cynetor.vncore", "com.cynetor.vncoredata", "com.cynetor.vncoreui",
                "com.cynetor.dynamicontent", "com.cynetor.arenatm", "com.cynetor.vnticket",
                "com.cynetor.vnwebsdk"]

r_dir = os.path.join(target, "generated-sources", "r")
os.makedirs(r_dir, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", os.path.join(main, "AndroidManifest.xml"),
       "-I", "/usr/share/android-framework-res/framework-res.apk",
       "-S", os.path.join(main, "res")]
packages = list(OWN_PACKAGES)
for aar in sorted(glob.glob(os.path.join(aars, "*"))):
    r_txt = os.path.join(aar, "R.txt")
    if not os.path.isfile(r_txt) or os.path.getsize(r_txt) == 0:
        continue
    if os.path.isdir(os.path.join(aar, "res")):
        cmd += ["-S", os.path.join(aar, "res")]
    with open(os.path.join(aar, "AndroidManifest.xml"), encoding="utf-8") as f:
        packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
if os.path.isdir(os.path.join(main, "assets")):
    cmd += ["-A", os.path.join(main, "assets")]
cmd += ["-J", r_dir, "-F", os.path.join(target, "resources.ap_"),
        "--extra-packages", ":".join(dict.fromkeys(packages))]
sys.exit(subprocess.call(cmd))
