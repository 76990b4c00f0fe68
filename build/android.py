"""Build helpers for build/prepare.sh.

jetify DIR          rewrite android.arch / support-library names in the class files under DIR to androidx (as Jetifier does)
fixres AARDIR OUT   rewrite aapt2-only syntax in the AARs' values for aapt 1, and pre-declare every id in OUT/values/ids.xml
rclasses AARDIR RTXT OUT   write one R.java per library package, with the ids of this build's R.txt
"""
import os
import re
import struct
import sys

RENAMES = [
    (b"android/arch/lifecycle/", b"androidx/lifecycle/"),
    (b"android/arch/core/", b"androidx/arch/core/"),
    (b"android/support/v4/app/FragmentActivity", b"androidx/fragment/app/FragmentActivity"),
    (b"android/support/v4/app/Fragment", b"androidx/fragment/app/Fragment"),
    (b"android/support/v7/app/AppCompatActivity", b"androidx/appcompat/app/AppCompatActivity"),
    (b"android/support/v4/app/ComponentActivity", b"androidx/core/app/ComponentActivity"),
]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify_class(data):
    out = bytearray(data[:10])
    count = struct.unpack(">H", data[8:10])[0]
    pos, i = 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in RENAMES:
                text = text.replace(old, new)
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            pos += 3 + length
        else:
            size = SIZES[tag]
            out += data[pos:pos + 1 + size]
            pos += 1 + size
            if tag in (5, 6):
                i += 1
        i += 1
    out += data[pos:]
    return bytes(out)


def jetify(root):
    for dirpath, _, files in os.walk(root):
        for name in files:
            if name.endswith(".class"):
                path = os.path.join(dirpath, name)
                with open(path, "rb") as f:
                    data = jetify_class(f.read())
                if b"android/support/" in data or b"android/arch/" in data:
                    sys.exit("jetify: a support-library name is left in " + path)
                with open(path, "wb") as f:
                    f.write(data)


def fixres(aars, out):
    ids = set()
    for aar in sorted(os.listdir(aars)):
        res = os.path.join(aars, aar, "res")
        for dirpath, _, files in os.walk(res):
            for name in files:
                if not name.endswith(".xml"):
                    continue
                path = os.path.join(dirpath, name)
                with open(path, encoding="utf-8") as f:
                    text = f.read()
                ids.update(re.findall(r'"@\+?id/([A-Za-z0-9_]+)"', text))
                if os.path.basename(dirpath).startswith("values"):
                    fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    fixed = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', fixed)
                    if fixed != text:
                        with open(path, "w", encoding="utf-8") as f:
                            f.write(fixed)
    os.makedirs(os.path.join(out, "values"), exist_ok=True)
    with open(os.path.join(out, "values", "ids.xml"), "w") as f:
        f.write("<resources>\n")
        for name in sorted(ids):
            f.write('  <item type="id" name="%s"/>\n' % name)
        f.write("</resources>\n")


def rclasses(aars, rtxt, out):
    app = {}
    with open(rtxt) as f:
        for line in f:
            kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
            app[(rtype, name)] = (kind, value)
    packages = {}
    for aar in sorted(os.listdir(aars)):
        manifest = os.path.join(aars, aar, "AndroidManifest.xml")
        symbols = os.path.join(aars, aar, "R.txt")
        if not os.path.exists(symbols) or aar.startswith("koin-"):
            continue
        with open(manifest, encoding="utf-8") as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        with open(symbols) as f:
            for line in f:
                parts = line.split(" ", 3)
                if len(parts) == 4 and (parts[1], parts[2]) in app:
                    packages.setdefault(package, set()).add((parts[1], parts[2]))
    for package, keys in packages.items():
        types = {}
        for rtype, name in keys:
            types.setdefault(rtype, []).append(name)
        folder = os.path.join(out, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "R.java"), "w") as f:
            f.write("package %s;\n\npublic final class R {\n" % package)
            for rtype in sorted(types):
                f.write("  public static final class %s {\n" % rtype)
                for name in sorted(types[rtype]):
                    kind, value = app[(rtype, name)]
                    if kind == "int[]":
                        f.write("    public static final int[] %s = %s;\n" % (name, value))
                    else:
                        f.write("    public static final int %s = %s;\n" % (name, value))
                f.write("  }\n")
            f.write("}\n")


if __name__ == "__main__":
    {"jetify": jetify, "fixres": fixres, "rclasses": rclasses}[sys.argv[1]](*sys.argv[2:])
