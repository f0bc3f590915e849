#!/usr/bin/env python3
"""Android steps of the Maven build (called by pom.xml in generate-sources, argument: target dir).

1. Copies src/main/java into target/src, less the files that build/not-built.txt names.
2. Unpacks the AARs that maven-dependency-plugin copied (target/aars/main, target/aars/all): their
   classes.jar and libs/*.jar onto target/classes (test-only AARs onto target/test-classes), their res/.
3. Runs Debian's aapt 1 once over src/main/res and every AAR's res, writing R.java for the app
   (app.kompakt.podcasts) and every library with resources, and the resource APK for Robolectric.
   aapt 1 knows no <id name=".."/> and no android:lStar: the first is rewritten to <item type="id">,
   the second dropped before aapt and put back into the generated styleable arrays afterwards.
4. Writes a test manifest that adds the test AARs' activities (aapt packs it into the resource APK,
   where Robolectric reads the activities from) and Robolectric's test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.abspath(sys.argv[1])
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
LSTAR = 0x01010647
PACKAGE = "app.kompakt.podcasts"


def copy_sources():
    skip = set()
    with open(os.path.join(ROOT, "build", "not-built.txt")) as f:
        for line in f:
            line = line.split("#", 1)[0].strip()
            if line:
                skip.add(line)
    src, out = os.path.join(ROOT, "src", "main", "java"), os.path.join(T, "src")
    shutil.rmtree(out, ignore_errors=True)
    # The app's classes of an earlier build go too: Kotlin reads target/classes as a library, and an
    # old class there can stand in for a changed declaration.
    for pkg in ("app", os.path.join("com", "calralin")):
        shutil.rmtree(os.path.join(T, "classes", pkg), ignore_errors=True)
    for d, _, files in os.walk(src):
        for name in files:
            rel = os.path.relpath(os.path.join(d, name), src)
            if rel in skip:
                continue
            os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(d, name), os.path.join(out, rel))


def unpack_aars():
    """Returns [(aar dir, is test only)]; unpacks only when the AAR set changed."""
    main = {os.path.basename(p) for p in glob.glob(os.path.join(T, "aars", "main", "*.aar"))}
    every = sorted(glob.glob(os.path.join(T, "aars", "all", "*.aar")))
    base = os.path.join(T, "aar")
    stamp = os.path.join(base, ".set")
    names = "\n".join(["kotlin_module"] + [os.path.basename(p) for p in every])
    fresh = not (os.path.exists(stamp) and open(stamp).read() == names)
    if fresh:
        shutil.rmtree(base, ignore_errors=True)
    result = []
    for aar in every:
        name = os.path.basename(aar)[:-4]
        test_only = os.path.basename(aar) not in main
        d = os.path.join(base, name)
        result.append((d, test_only))
        if not fresh:
            continue
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        dest = os.path.join(T, "test-classes" if test_only else "classes")
        for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for member in z.namelist():
                        # .kotlin_module files let Kotlin find the libraries' top-level functions.
                        if member.endswith((".class", ".kotlin_module")) or not member.endswith("/") and not member.startswith("META-INF/"):
                            z.extract(member, dest)
        res = os.path.join(d, "res")
        for xml in glob.glob(os.path.join(res, "values*", "*.xml")):
            text = open(xml, encoding="utf-8").read()
            fixed = re.sub(r"<id\s+name=", '<item type="id" name=', text)
            fixed = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", fixed)
            fixed = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', "", fixed)
            if fixed != text:
                open(xml, "w", encoding="utf-8").write(fixed)
        for xml in glob.glob(os.path.join(res, "*", "*.xml")):
            text = open(xml, encoding="utf-8").read()
            fixed = re.sub(r'\s+android:lStar="[^"]*"', "", text)
            if fixed != text:
                open(xml, "w", encoding="utf-8").write(fixed)
    if fresh:
        os.makedirs(base, exist_ok=True)
        open(stamp, "w").write(names)
    return result


def lstar_styleables(aars):
    """Names of the styleables whose AAR values declare android:lStar (read from the AARs' R.txt)."""
    names = set()
    for d, _ in aars:
        r = os.path.join(d, "R.txt")
        if os.path.exists(r):
            for line in open(r):
                m = re.match(r"int styleable (\w+)_android_lStar ", line)
                if m:
                    names.add(m.group(1))
    return names


def put_back_lstar(java, names):
    text = open(java).read()
    for name in names:
        m = re.search(r"(public static final int\[\] %s = \{)([^}]*)(\};)" % name, text)
        if not m or ("%s_android_lStar" % name) in text:
            continue
        ids = [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", m.group(2))]
        at = sum(1 for x in ids if x < LSTAR)
        ids.insert(at, LSTAR)
        body = ", ".join("0x%08x" % x for x in ids)
        text = text[:m.start()] + m.group(1) + " " + body + " " + m.group(3) + text[m.end():]

        def shift(f):
            n = int(f.group(2))
            return f.group(1) + str(n + 1 if n >= at else n) + ";"
        text = re.sub(r"(public static (?:final )?int %s_\w+ = )(\d+);" % name, shift, text)
        text = text.replace(m.group(1), "public static final int %s_android_lStar = %d;\n        %s" % (name, at, m.group(1)), 1)
    open(java, "w").write(text)


def package_of(manifest):
    m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
    return m.group(1) if m else None


def run_aapt(aars):
    res_dirs, extra = [os.path.join(ROOT, "src", "main", "res")], []
    for d, _ in aars:
        if os.path.isdir(os.path.join(d, "res")):
            res_dirs.append(os.path.join(d, "res"))
        r = os.path.join(d, "R.txt")
        pkg = package_of(os.path.join(d, "AndroidManifest.xml"))
        if pkg and os.path.exists(r) and os.path.getsize(r) > 0 and pkg not in extra and pkg != PACKAGE:
            extra.append(pkg)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-I", FRAMEWORK, "-M", MERGED,
           "-J", os.path.join(T, "src"), "-F", os.path.join(T, "resources.ap_"),
           "--extra-packages", ":".join(extra)]
    assets = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for r in res_dirs:
        cmd += ["-S", r]
    subprocess.run(cmd, check=True)
    names = lstar_styleables(aars)
    for java in glob.glob(os.path.join(T, "src", "**", "R.java"), recursive=True):
        put_back_lstar(java, names)


def test_manifest(aars):
    """The app's manifest plus the test-only AARs' activities: Robolectric reads it from the resource APK."""
    manifest = open(os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), encoding="utf-8").read()
    activities = []
    for d, test_only in aars:
        m = os.path.join(d, "AndroidManifest.xml")
        if test_only and os.path.exists(m):
            activities += re.findall(r"<activity\b[^>]*/>|<activity\b.*?</activity>", open(m, encoding="utf-8").read(), re.S)
    manifest = manifest.replace("</application>", "\n".join(activities) + "\n    </application>")
    os.makedirs(os.path.join(T, "manifest"), exist_ok=True)
    open(MERGED, "w", encoding="utf-8").write(manifest)


def test_config():
    conf = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % MERGED)
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
        f.write("android_custom_package=%s\n" % PACKAGE)


# aapt takes only a file named AndroidManifest.xml.
MERGED = os.path.join(T, "manifest", "AndroidManifest.xml")
copy_sources()
aars = unpack_aars()
test_manifest(aars)
run_aapt(aars)
test_config()
