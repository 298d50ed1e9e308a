#!/usr/bin/env python3
"""Build step run by Maven (antrun, generate-sources).

Unpacks every AAR that copy-dependencies put under target/aars: its classes.jar and libs/*.jar go into
target/classes (androidx.test into target/test-classes), its res/ into target/aar/<name>/res, rewritten
where Debian's aapt (v1) rejects aapt2-only forms. Then aapt makes R for the app, monitor.kmv.editlib and
every library package, and the resources apk, and Robolectric's test_config.properties points at them.
Usage: android_res.py <project dir> <framework-res.apk>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base, framework = sys.argv[1], sys.argv[2]
target = os.path.join(base, "target")
unpacked = os.path.join(target, "aar")
APP_PACKAGE = "monitor.kmv.multinotes"


def extract_jar(data, dest):
    from io import BytesIO
    with zipfile.ZipFile(BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith("/") or name.upper().startswith("META-INF/") and not name.startswith("META-INF/services/"):
                continue
            out = os.path.join(dest, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(jar.read(name))


def fix_values(text):
    # <id name="x"/> is aapt2-only in values files
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)

    def styleable(m):
        seen, lines = set(), []
        for line in m.group(0).split("\n"):
            a = re.search(r'<attr\b[^>]*?\bname="([^"]+)"', line)
            if a:
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
                if a.group(1).startswith("android:"):
                    line = re.sub(r'\s+format="[^"]*"', "", line)
            lines.append(line)
        return "\n".join(lines)
    return re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)


packages, res_dirs = [], []
for aar in sorted(glob.glob(os.path.join(target, "aars", "**", "*.aar"), recursive=True)):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(unpacked, name)
    test_scope = "/androidx/test/" in aar.replace(os.sep, "/")
    with zipfile.ZipFile(aar) as z:
        manifest = z.read("AndroidManifest.xml").decode("utf-8")
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        classes = os.path.join(target, "test-classes" if test_scope else "classes")
        for entry in z.namelist():
            if entry == "classes.jar" or entry.startswith("libs/") and entry.endswith(".jar"):
                extract_jar(z.read(entry), classes)
        if not os.path.isdir(dest):
            for entry in z.namelist():
                if entry.startswith("res/") and not entry.endswith("/"):
                    z.extract(entry, dest)
            for path in glob.glob(os.path.join(dest, "res", "**", "*.xml"), recursive=True):
                text = open(path, encoding="utf-8").read()
                if os.path.basename(os.path.dirname(path)).startswith("values"):
                    new = fix_values(text)
                else:
                    new = text.replace('"@id/', '"@+id/')
                if new != text:
                    open(path, "w", encoding="utf-8").write(new)
    if os.path.isdir(os.path.join(dest, "res")):
        res_dirs.append(os.path.join(dest, "res"))

r_dir = os.path.join(target, "generated-sources", "r")
shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
extra = sorted(set(p for p in packages if p != APP_PACKAGE)) + ["monitor.kmv.editlib"]
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
apk = os.path.join(target, "resources.apk")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", framework,
       "-S", os.path.join(base, "src", "main", "res")]
for d in res_dirs:
    cmd += ["-S", d]
assets = os.path.join(base, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["-J", r_dir, "--extra-packages", ":".join(extra), "-F", apk]
subprocess.run(cmd, check=True)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\nandroid_custom_package={APP_PACKAGE}\n")
