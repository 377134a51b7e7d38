#!/usr/bin/env python3
"""Android steps of the Maven build (generate-sources), run from the project's root.

1. Unpacks every AAR listed in target/aars.txt: its classes (and Kotlin module files) into
   target/classes, its resources, manifest and R.txt into target/aar/<name>/ with the few
   rewrites Debian's aapt (v1) needs.
2. Copies src/main/res to target/aapt/res and pins the ids of com/bridetor/musicplayer/R$id.java
   there, so the generated R.id keeps exactly those numbers.
3. Runs aapt: one R class per package into target/generated-sources/r, resources into
   target/resources.ap_, and writes the test_config.properties Robolectric reads.
4. Builds target/sources: src/main/java and stubs/java without R$id.java and without the
   excluded files (glob patterns given as arguments, from the pom's build.excluded), read by
   kotlinc and javac.
"""
import fnmatch, os, re, shutil, subprocess, sys, zipfile

ROOT = os.getcwd()
TARGET = os.path.join(ROOT, "target")
JAVA = os.path.join(ROOT, "src/main/java")
# Stand-ins that the app's own code calls: a second source root of the same compile.
STUBS = os.path.join(ROOT, "stubs/java")
R_ID = "com/bridetor/musicplayer/R$id.java"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# The packages the app's own files take their R class from.
APP_PACKAGES = ["com.bridetor.musicplayer", "com.bridetor.radio", "com.bridetor.djapp",
                "com.bridetor.utils", "com.bridetor.after_install", "com.bridetor.core",
                "com.bridetor.popupenjoy"]


def unpack_aar(aar, classes, out):
    """Unpacks one AAR; returns its package when it carries resources, else None."""
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with zipfile.ZipFile(z.open(entry)) as jar:
                    for name in jar.namelist():
                        if name.endswith(".class") or name.endswith(".kotlin_module"):
                            jar.extract(name, classes)
            elif entry.startswith("res/") or entry in ("AndroidManifest.xml", "R.txt"):
                version = re.search(r"^res/[^/]*-v(\d+)(-|/)", entry)
                if not entry.endswith("/") and not (version and int(version.group(1)) >= 30):
                    z.extract(entry, out)
    for folder, _, files in os.walk(os.path.join(out, "res")):
        for name in files:
            if name.endswith(".xml"):
                path = os.path.join(folder, name)
                with open(path, encoding="utf-8") as f:
                    text = f.read()
                fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                fixed = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", fixed)
                fixed = fixed.replace('"@id/', '"@+id/')
                if fixed != text:
                    with open(path, "w", encoding="utf-8") as f:
                        f.write(fixed)
    manifest = os.path.join(out, "AndroidManifest.xml")
    if not os.path.isdir(os.path.join(out, "res")) or not os.path.exists(manifest):
        return None
    with open(manifest, encoding="utf-8") as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def pinned_ids(res):
    """Writes R$id.java's ids as public resources of the app."""
    with open(os.path.join(JAVA, R_ID), encoding="utf-8") as f:
        ids = re.findall(r"public static final int (\w+) = (\d+);", f.read())
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for name, value in ids:
        lines.append(f'    <item type="id" name="{name}"/>')
        lines.append(f'    <public type="id" name="{name}" id="0x{int(value):08x}"/>')
    lines.append("</resources>")
    os.makedirs(os.path.join(res, "values"), exist_ok=True)
    with open(os.path.join(res, "values", "pinned_ids.xml"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def source_tree(excluded):
    """Links the compiled sources into target/sources."""
    tree = os.path.join(TARGET, "sources")
    shutil.rmtree(tree, ignore_errors=True)
    for root, folder, files in ((r, f, n) for r in (JAVA, STUBS) for f, _, n in os.walk(r)):
        for name in files:
            path = os.path.join(folder, name)
            relative = os.path.relpath(path, root)
            if relative == R_ID or any(fnmatch.fnmatch(relative, p) for p in excluded):
                continue
            link = os.path.join(tree, relative)
            os.makedirs(os.path.dirname(link), exist_ok=True)
            os.symlink(path, link)


def main():
    excluded = " ".join(sys.argv[1:]).split()
    classes = os.path.join(TARGET, "classes")
    with open(os.path.join(TARGET, "aars.txt"), encoding="utf-8") as f:
        aars = [p for p in f.read().strip().split(os.pathsep) if p]
    library_res, packages = [], []
    for aar in sorted(aars):
        out = os.path.join(TARGET, "aar", os.path.basename(aar)[:-4])
        stamp = os.path.join(out, ".unpacked")
        if not os.path.exists(stamp):
            shutil.rmtree(out, ignore_errors=True)
            os.makedirs(out)
            package = unpack_aar(aar, classes, out)
            with open(stamp, "w", encoding="utf-8") as f:
                f.write(package or "")
        with open(stamp, encoding="utf-8") as f:
            package = f.read()
        if package:
            library_res += ["-S", os.path.join(out, "res")]
            packages.append(package)

    res = os.path.join(TARGET, "aapt", "res")
    shutil.rmtree(res, ignore_errors=True)
    if os.path.isdir(os.path.join(ROOT, "src/main/res")):
        shutil.copytree(os.path.join(ROOT, "src/main/res"), res)
    pinned_ids(res)
    generated = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(generated, ignore_errors=True)
    os.makedirs(generated)
    apk = os.path.join(TARGET, "resources.ap_")
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
               "-S", res] + library_res + [
               "-J", generated, "--extra-packages", ":".join(packages + APP_PACKAGES), "-F", apk]
    if os.path.isdir(os.path.join(ROOT, "src/main/assets")):
        command += ["-A", os.path.join(ROOT, "src/main/assets")]
    subprocess.run(command, check=True)

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write(f"android_merged_manifest={os.path.join(ROOT, 'src/main/AndroidManifest.xml')}\n"
                f"android_resource_apk={apk}\n"
                "android_custom_package=com.pritalix.cloudmp3\n")
    source_tree(excluded)


if __name__ == "__main__":
    main()
