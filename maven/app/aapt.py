#!/usr/bin/env python3
"""Makes the R classes and the resource package (for Robolectric) with Debian's aapt from the
app's manifest and res/ and the res/ of every unpacked AAR."""
import glob, os, re, shutil, subprocess, sys

main, aars, target = sys.argv[1:4]
OWN_PACKAGES = ["com.cynetor.vncore", "com.cynetor.vncoredata", "com.cynetor.vncoreui",
                "com.cynetor.dynamicontent", "com.cynetor.arenatm", "com.cynetor.vnticket",
                "com.cynetor.vnwebsdk"]

r_dir = os.path.join(target, "generated-sources", "r")
os.makedirs(r_dir, exist_ok=True)
# aapt v1 knows no res/navigation: it gets a copy of res/ with the graphs under xml/, and R gets a
# navigation class with the same ids (NavInflater reads any XML resource).
res = os.path.join(main, "res")
graphs = sorted(glob.glob(os.path.join(res, "navigation", "*.xml")))
if graphs:
    res = os.path.join(target, "res")
    shutil.rmtree(res, ignore_errors=True)
    shutil.copytree(os.path.join(main, "res"), res, ignore=shutil.ignore_patterns("navigation"))
    os.makedirs(os.path.join(res, "xml"), exist_ok=True)
    for graph in graphs:
        shutil.copy(graph, os.path.join(res, "xml"))
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", os.path.join(main, "AndroidManifest.xml"),
       "-I", "/usr/share/android-framework-res/framework-res.apk",
       "-S", res]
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
status = subprocess.call(cmd)
names = [os.path.splitext(os.path.basename(g))[0] for g in graphs]
for r_java in glob.glob(os.path.join(r_dir, "**", "R.java"), recursive=True) if status == 0 and names else []:
    with open(r_java, encoding="utf-8") as f:
        text = f.read()
    xml = re.search(r"public static final class xml \{(.*?)\}", text, re.S).group(1)
    ids = ["        public static final int %s=%s;" % (n, re.search(r"\b%s=(0x[0-9a-f]+);" % n, xml).group(1))
           for n in names]
    text = text[:text.rindex("}")] + "    public static final class navigation {\n" + "\n".join(ids) + "\n    }\n}\n"
    with open(r_java, "w", encoding="utf-8") as f:
        f.write(text)
sys.exit(status)
