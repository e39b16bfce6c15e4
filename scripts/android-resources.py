#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs that Maven copied into target/aar, puts their
classes into target/classes, writes an R class for each AAR's package from its R.txt, then runs
Debian's aapt on the project's manifest and resources (com.fenreria.sdk.R and target/resources.ap_)."""
import os
import re
import subprocess
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
CLASSES = os.path.join(TARGET, "classes")
R_DIR = os.path.join(TARGET, "generated-sources", "r")


def write_r(package, r_txt):
    """Gives every placeholder id a unique non-zero value per type; styleable indexes stay."""
    types, counters = {}, {}
    for line in r_txt.splitlines():
        m = re.match(r"(int\[\]|int) (\w+) (\w+) (.*)", line.strip())
        if not m:
            continue
        kind, rtype, name, value = m.groups()
        if rtype not in counters:
            counters[rtype] = len(counters) + 1
        n = len(types.setdefault(rtype, []))
        if kind == "int[]":
            count = len([v for v in value.strip("{} ").split(",") if v.strip()])
            ids = ", ".join("0x%08x" % (0x7e000000 | (counters[rtype] << 16) | (n * 64 + i + 1))
                            for i in range(count))
            types[rtype].append("public static final int[] %s = { %s };" % (name, ids))
        elif rtype == "styleable":
            types[rtype].append("public static final int %s = %s;" % (name, value))
        else:
            types[rtype].append("public static final int %s = 0x%08x;"
                                % (name, 0x7e000000 | (counters[rtype] << 16) | (n + 1)))
    out = os.path.join(R_DIR, *package.split("."))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "R.java"), "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % package)
        for rtype, lines in types.items():
            f.write("    public static final class %s {\n" % rtype)
            for l in lines:
                f.write("        %s\n" % l)
            f.write("    }\n")
        f.write("}\n")


def main():
    os.makedirs(CLASSES, exist_ok=True)
    aar_dir = os.path.join(TARGET, "aar")
    for name in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
        if not name.endswith(".aar"):
            continue
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
            names = aar.namelist()
            if "classes.jar" in names:
                jar_path = os.path.join(TARGET, "aar", name[:-4] + "-classes.jar")
                with open(jar_path, "wb") as f:
                    f.write(aar.read("classes.jar"))
                with zipfile.ZipFile(jar_path) as jar:
                    for entry in jar.namelist():
                        if entry.endswith(".class"):
                            jar.extract(entry, CLASSES)
            manifest = aar.read("AndroidManifest.xml").decode()
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            if "R.txt" in names:
                write_r(package, aar.read("R.txt").decode())
    subprocess.run(["aapt", "package", "-f", "-m", "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
                    "-S", os.path.join(ROOT, "src/main/res"),
                    "-I", "/usr/share/android-framework-res/framework-res.apk",
                    "--extra-packages", "com.fenreria.sdk", "-J", R_DIR,
                    "-F", os.path.join(TARGET, "resources.ap_")], check=True)


if __name__ == "__main__":
    main()
