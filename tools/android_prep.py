#!/usr/bin/env python3
"""Android build steps Maven has no plugin for (called from pom.xml through tools/android-prep.sh,
phase `initialize`, after maven-dependency-plugin copied every AAR to target/aar-files/).

  1. unzip every AAR to target/aar/<groupId>.<artifactId>-<version>/
  2. put the AARs' classes.jar (+ libs/*.jar) contents into target/classes: the output directory is on
     the class path of kotlinc, javac and surefire (kapt needs <output> moved, see pom.xml)
  3. copy app res and each AAR's res/ to target/res-app, target/res-libs/<name>/, rewriting what aapt v1
     cannot compile: aapt2's <id name=".."/> shorthand, android:* attributes unknown to API 29 (lStar...)
  4. merge the library manifests' <application> components into target/AndroidManifest.xml
     (read by Robolectric) and write an aapt copy without unknown android:* attributes
  5. aapt package: app res (+ public.xml) overlaid on all library res -> target/resources.ap_
     (no src/main/res/values/public.xml? then one is generated from the hand-written R.java and aapt
     runs a second time)
  6. generate one R class per library package from the library's R.txt, with the ids of the
     compiled table (target/generated-sources/r)
  7. check that every field of the hand-written app R.java whose resource exists has the id the table gives it
     (fails otherwise)
"""
import os, re, shutil, subprocess, sys, zipfile

BASE, TARGET = sys.argv[1], sys.argv[2]
APP_PKG = "com.example.hagy"
FRAMEWORK = os.environ.get("ANDROID_FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk")
AAPT = os.environ.get("AAPT", "aapt")
APP_MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
MANIFEST = os.path.join(TARGET, "AndroidManifest.xml")   # merged: app + library components (Robolectric)
MANIFEST_AAPT = os.path.join(TARGET, "aapt-manifest", "AndroidManifest.xml")  # same, minus what aapt cannot link (aapt wants this file name)
APP_RES = os.path.join(BASE, "src/main/res")
APP_R = os.path.join(BASE, "src/main/java", APP_PKG.replace(".", "/"), "R.java")
AAR_FILES = os.path.join(TARGET, "aar-files")
AAR_DIR = os.path.join(TARGET, "aar")
CLASSES = os.path.join(TARGET, "classes")
RES_LIBS = os.path.join(TARGET, "res-libs")
R_AAPT = os.path.join(TARGET, "r-aapt")
R_OUT = os.path.join(TARGET, "generated-sources/r")
APK = os.path.join(TARGET, "resources.ap_")

# aapt links against the API 29 framework-res.apk: android:* attributes added later (android:lStar API 31,
# android:enableOnBackInvokedCallback API 33, ...) are unknown to it. Every XML that goes to aapt (library res,
# app res, manifest) gets those attributes stripped (logged). AAPT_NO_ATTR_FILTER=1 turns this off.
FILTER_ATTRS = os.environ.get("AAPT_NO_ATTR_FILTER") != "1"
# Resource-directory qualifiers aapt v1 / API 29 cannot handle
MAX_API = int(os.environ.get("AAPT_MAX_RES_API", "99"))  # keep all qualifier dirs; aapt v1 accepts -v30+
APP_RES_FILTERED = os.path.join(TARGET, "res-app")


def log(*a):
    print("[android-prep]", *a, flush=True)


def stamp_newer(src, dst):
    return not os.path.exists(dst) or os.path.getmtime(src) > os.path.getmtime(dst)


# ---------------------------------------------------------------- 1 + 2
def unpack_aars():
    names = []
    os.makedirs(CLASSES, exist_ok=True)
    services = {}
    for f in sorted(os.listdir(AAR_FILES)):
        if not f.endswith(".aar"):
            continue
        name = f[:-4]
        names.append(name)
        d = os.path.join(AAR_DIR, name)
        stamp = os.path.join(d, ".unpacked")
        if stamp_newer(os.path.join(AAR_FILES, f), stamp):
            shutil.rmtree(d, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(AAR_FILES, f)) as z:
                z.extractall(d)
            open(stamp, "w").close()
        jars = [os.path.join(d, "classes.jar")]
        libs = os.path.join(d, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for j in jars:
            if not os.path.exists(j):
                continue
            with zipfile.ZipFile(j) as z:
                for e in z.infolist():
                    if e.is_dir():
                        continue
                    if e.filename.startswith("META-INF/services/"):
                        services.setdefault(e.filename, []).append(z.read(e).decode())
                        continue
                    if e.filename == "META-INF/MANIFEST.MF":
                        continue
                    out = os.path.join(CLASSES, e.filename)
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    with open(out, "wb") as o:
                        o.write(z.read(e))
    for s, parts in services.items():  # merge ServiceLoader files instead of overwriting them
        out = os.path.join(CLASSES, s)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, "w") as o:
            o.write("\n".join(p.strip() for p in parts) + "\n")
    log(f"{len(names)} AARs unpacked, classes -> {CLASSES}")
    return names


# ---------------------------------------------------------------- 3
def api_of(qualifiers):
    m = re.search(r"-v(\d+)$", qualifiers)
    return int(m.group(1)) if m else 0


_KNOWN = None


def known_framework_attrs():
    """public android:attr names of the framework-res.apk aapt links against"""
    global _KNOWN
    if _KNOWN is None:
        out = subprocess.run([AAPT, "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
        _KNOWN = set(re.findall(r"spec resource 0x0101[0-9a-f]{4} android:attr/(\w+):", out))
    return _KNOWN


DROPPED = []


def filter_xml(text, where, is_values):
    if is_values:
        # aapt2 shorthand <id name="x"/> -> aapt v1 <item type="id" name="x"/>
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    if not FILTER_ATTRS:
        return text
    known = known_framework_attrs()

    def drop(m):
        if m.group(1) in known:
            return m.group(0)
        DROPPED.append(f"{where}: android:{m.group(1)}")
        return ""
    if is_values:
        text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>', drop, text)   # style items
        text = re.sub(r'\s*<attr name="android:(\w+)"[^>]*/>', drop, text)             # declare-styleable
    text = re.sub(r'\s+android:(\w+)="[^"]*"', drop, text)                             # attribute uses
    return text


def copy_res(src, dst, where):
    for q in sorted(os.listdir(src)):
        if api_of(q) > MAX_API or not os.path.isdir(os.path.join(src, q)):
            continue
        for f in os.listdir(os.path.join(src, q)):
            data = open(os.path.join(src, q, f), "rb").read()
            if f.endswith(".xml"):
                data = filter_xml(data.decode("utf-8"), f"{where}/{q}/{f}", q.startswith("values")).encode("utf-8")
            os.makedirs(os.path.join(dst, q), exist_ok=True)
            open(os.path.join(dst, q, f), "wb").write(data)


def copy_lib_res(names):
    shutil.rmtree(RES_LIBS, ignore_errors=True)
    shutil.rmtree(APP_RES_FILTERED, ignore_errors=True)
    copy_res(APP_RES, APP_RES_FILTERED, "src/main/res")
    dirs = []
    for name in names:
        src = os.path.join(AAR_DIR, name, "res")
        if not os.path.isdir(src) or not os.listdir(src):
            continue
        copy_res(src, os.path.join(RES_LIBS, name), name)
        dirs.append(os.path.join(RES_LIBS, name))
    return dirs


# ---------------------------------------------------------------- 3b
A = "{http://schemas.android.com/apk/res/android}"
TOOLS = "{http://schemas.android.com/tools}"
COMPONENTS = ("activity", "activity-alias", "provider", "receiver", "service")


def merge_manifests(names):
    """Poor man's manifest merger: the app manifest + every library's <application> components
    (what AGP's merger does; e.g. androidx.startup's InitializationProvider with the meta-data of
    lifecycle-process/emoji2/profileinstaller, ui-test-manifest's ComponentActivity). tools:* is dropped."""
    import copy
    import xml.etree.ElementTree as ET
    ET.register_namespace("android", A[1:-1])
    ET.register_namespace("tools", TOOLS[1:-1])
    app = ET.parse(APP_MANIFEST)
    app_root = app.getroot()
    application = app_root.find("application")

    def full(name, pkg):
        return pkg + name if name.startswith(".") else name

    def clean(e, pkg):
        for el in e.iter():
            for k in list(el.attrib):
                if k.startswith(TOOLS):
                    del el.attrib[k]
                else:
                    el.attrib[k] = el.attrib[k].replace("${applicationId}", APP_PKG)
            if el.tag in COMPONENTS and A + "name" in el.attrib:
                el.attrib[A + "name"] = full(el.attrib[A + "name"], pkg)
        return e

    existing = {full(c.get(A + "name"), APP_PKG): c for c in application if c.tag in COMPONENTS}
    added = []
    for name in names:
        mf = os.path.join(AAR_DIR, name, "AndroidManifest.xml")
        if not os.path.exists(mf):
            continue
        root = ET.parse(mf).getroot()
        pkg = root.get("package")
        lib_app = root.find("application")
        if lib_app is None:
            continue
        for c in lib_app:
            if c.tag not in COMPONENTS:
                continue
            c = clean(copy.deepcopy(c), pkg)
            key = c.get(A + "name")
            if key in existing:          # same component: union of its <meta-data>
                have = {m.get(A + "name") for m in existing[key] if m.tag == "meta-data"}
                for m in c:
                    if m.tag == "meta-data" and m.get(A + "name") not in have:
                        existing[key].append(m)
                continue
            application.append(c)
            existing[key] = c
            added.append(key)
    app.write(MANIFEST, encoding="utf-8", xml_declaration=True)
    os.makedirs(os.path.dirname(MANIFEST_AAPT), exist_ok=True)
    with open(MANIFEST_AAPT, "w") as f:
        f.write(filter_xml(open(MANIFEST).read(), "AndroidManifest.xml", False))
    log(f"merged manifest -> {MANIFEST} (+{len(added)} library components: {', '.join(added)})")


# ---------------------------------------------------------------- 4
def run_aapt(lib_dirs, extra_res=()):
    shutil.rmtree(R_AAPT, ignore_errors=True)
    os.makedirs(R_AAPT)
    cmd = [AAPT, "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
           "-M", MANIFEST_AAPT, "-I", FRAMEWORK, "-F", APK, "-J", R_AAPT]
    for d in list(extra_res) + [APP_RES_FILTERED]:
        cmd += ["-S", d]
    for d in lib_dirs:
        cmd += ["-S", d]
    log("aapt package ... (%d res dirs)" % (1 + len(lib_dirs)))
    with open(os.path.join(TARGET, "aapt-command.txt"), "w") as f:
        f.write(" ".join(cmd) + "\n")
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        raise SystemExit("aapt failed")


# ---------------------------------------------------------------- 5
def parse_r_java(path):
    """aapt's R.java -> {(type, name): int}, {styleable: [ids]}"""
    text = open(path).read()
    ids, arrays = {}, {}
    for cls in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", text, re.S):
        typ, body = cls.group(1), cls.group(2)
        for m in re.finditer(r"public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", body):
            ids[(typ, m.group(1))] = int(m.group(2), 0)
        for m in re.finditer(r"public static (?:final )?int\[\] (\w+)\s*=\s*\{([^}]*)\}", body):
            arrays[m.group(1)] = [int(x, 0) for x in re.findall(r"0x[0-9a-fA-F]+|\d+", m.group(2))]
    return ids, arrays


def lib_package(aar):
    m = re.search(r'package="([^"]+)"', open(os.path.join(aar, "AndroidManifest.xml")).read())
    return m.group(1)


def gen_lib_r(names, ids):
    shutil.rmtree(R_OUT, ignore_errors=True)
    done, missing_total = {}, 0
    for name in names:
        aar = os.path.join(AAR_DIR, name)
        rtxt = os.path.join(aar, "R.txt")
        if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        pkg = lib_package(aar)
        if pkg == APP_PKG:
            continue
        lines = open(rtxt).read().splitlines()
        classes = {}
        missing = []
        i = 0
        while i < len(lines):
            parts = lines[i].split(" ", 3)
            if parts[0] == "int[]":
                # int[] styleable Name { 0x0101..., 0x7f03... }
                sname = parts[2]
                vals = [int(x, 0) for x in re.findall(r"0x[0-9a-fA-F]+|\d+", parts[3])]
                idx = []
                j = i + 1
                while j < len(lines) and lines[j].startswith("int styleable " + sname + "_"):
                    _, _, n, v = lines[j].split(" ")
                    idx.append((n[len(sname) + 1:], int(v, 0)))
                    j += 1
                pairs = []
                for attr, k in idx:
                    if attr.startswith("android_"):
                        pairs.append((vals[k], attr))      # framework attribute: literal id
                    elif ("attr", attr) in ids:
                        pairs.append((ids[("attr", attr)], attr))
                    else:
                        missing.append(f"attr/{attr}")
                        pairs.append((0x7fffffff, attr))
                pairs.sort()                                 # obtainStyledAttributes needs sorted ids
                body = classes.setdefault("styleable", [])
                body.append(f"public static final int[] {sname} = {{ " +
                             ", ".join(hex(v) for v, _ in pairs) + " };")
                for k, (_, attr) in enumerate(pairs):
                    body.append(f"public static final int {sname}_{attr} = {k};")
                i = j
                continue
            if parts[0] == "int" and len(parts) >= 4:
                typ, rname = parts[1], parts[2]
                v = ids.get((typ, rname))
                if v is None:
                    missing.append(f"{typ}/{rname}")
                    v = 0
                classes.setdefault(typ, []).append(f"public static final int {rname} = {hex(v)};")
            i += 1
        if pkg in done:                  # several AARs with one package: union of their symbols
            prev = done[pkg]
            for typ, body in classes.items():
                for l in body:
                    if l not in prev.setdefault(typ, []):
                        prev[typ].append(l)
            classes = prev
        done[pkg] = classes
        missing_total += len(missing)
        if missing:
            log(f"{pkg}: {len(missing)} symbols not in the table (set to 0): {', '.join(missing[:8])}")
        out = os.path.join(R_OUT, pkg.replace(".", "/"), "R.java")

        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, "w") as f:
            f.write(f"/* generated by tools/android_prep.py from {name}/R.txt */\npackage {pkg};\n\n"
                    "public final class R {\n    private R() {}\n")
            for typ in sorted(classes):
                f.write(f"    public static final class {typ} {{\n        private {typ}() {{}}\n")
                for l in classes[typ]:
                    f.write("        " + l + "\n")
                f.write("    }\n")
            f.write("}\n")
    log(f"generated R for {len(done)} library packages -> {R_OUT}")


# ---------------------------------------------------------------- 6
def app_r_fields():
    text = re.sub(r"private \w+\(\) \{\}", "", open(APP_R).read())  # private constructors end no class
    out = []
    for cls in re.finditer(r"public static (?:final )?class (\w+) \{(.*?)\}", text, re.S):
        typ = cls.group(1)
        if typ == "styleable":
            continue
        for m in re.finditer(r"public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", cls.group(2)):
            out.append((typ, m.group(1), int(m.group(2), 0)))
    return out


def gen_public_xml(ids):
    """public.xml pinning every hand-written R field whose resource exists in the merged resources.
    R field names use '_' where resource names may use '.' (styles): map back through the table."""
    # aapt's R.java already converted '.' to '_', so recover the real name from the table dump
    dump = subprocess.run([AAPT, "dump", "resources", APK], capture_output=True, text=True).stdout
    real = {}
    for m in re.finditer(r"spec resource 0x[0-9a-f]+ [\w.]+:(\w+)/([\w.]+):", dump):
        real[(m.group(1), m.group(2).replace(".", "_"))] = m.group(2)
    d = os.path.join(TARGET, "res-public", "values")
    os.makedirs(d, exist_ok=True)
    n = 0
    with open(os.path.join(d, "public.xml"), "w") as f:
        f.write("<resources>\n")
        for typ, name, want in app_r_fields():
            if (typ, name) in real:
                f.write(f'    <public type="{typ}" name="{real[(typ, name)]}" id="{hex(want)}" />\n')
                n += 1
            else:
                log(f"R.{typ}.{name} has no resource in the merged res: not pinned")
        f.write("</resources>\n")
    log(f"generated {d}/public.xml with {n} pins from {APP_R}")
    return os.path.dirname(d)


def check_app_r(ids):
    text = re.sub(r"private \w+\(\) \{\}", "", open(APP_R).read())  # private constructors end no class
    bad, ok = [], 0
    for cls in re.finditer(r"public static (?:final )?class (\w+) \{(.*?)\}", text, re.S):
        typ = cls.group(1)
        if typ == "styleable":
            continue
        for m in re.finditer(r"public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", cls.group(2)):
            name, want = m.group(1), int(m.group(2), 0)
            got = ids.get((typ, name))
            if got == want:
                ok += 1
            elif got is None:
                log(f"R.{typ}.{name} has no resource: nothing uses it")
            else:
                bad.append(f"R.{typ}.{name}: R.java says {hex(want)}, table has {hex(got) if got else 'nothing'}")
    for b in bad:
        log("MISMATCH " + b)
    if bad:
        raise SystemExit("hand-written R.java does not match the resource table: pin the ids in res/values/public.xml")
    log(f"hand-written R.java: all {ok} ids match the compiled table")


def main():
    names = unpack_aars()
    lib_dirs = copy_lib_res(names)
    merge_manifests(names)
    for d in DROPPED:
        log("dropped (unknown to API 29 aapt) " + d)
    run_aapt(lib_dirs)
    ids, _ = parse_r_java(os.path.join(R_AAPT, APP_PKG.replace(".", "/"), "R.java"))
    if not os.path.exists(os.path.join(APP_RES, "values", "public.xml")):
        # no hand-maintained public.xml: derive the pins from the hand-written R.java, link again
        run_aapt(lib_dirs, [gen_public_xml(ids)])
        ids, _ = parse_r_java(os.path.join(R_AAPT, APP_PKG.replace(".", "/"), "R.java"))
    gen_lib_r(names, ids)
    check_app_r(ids)


main()
