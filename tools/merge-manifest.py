#!/usr/bin/env python3
"""Moves components from tools/manifest-pending.xml into the manifest once their class compiles.

tools/manifest-pending.xml holds, per group of components, the <activity>, <service>, <receiver> and <provider>
elements (with the actions, exported flags and authorities their code uses) of classes that are
not in the build yet. After a build (`mvn -q compile`), this script moves each element whose class
is in BUILD/classes to the end of the manifest's <application>, under its group's comment, and
leaves the rest pending. Usage: tools/merge-manifest.py [BUILD_DIR]
"""
import os
import re
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MANIFEST = os.path.join(ROOT, "001_cn/src/main/AndroidManifest.xml")
PENDING = os.path.join(ROOT, "tools/manifest-pending.xml")
ELEMENT = re.compile(r"(?s)[ \t]*<(activity|service|receiver|provider)\b[^>]*?(/>|>.*?</\1>)")
GROUP = re.compile(r"<!-- components: (\S+) -->")


def main():
    classes = os.path.join(os.path.abspath(sys.argv[1]) if len(sys.argv) > 1
                           else os.path.join(ROOT, "target"), "classes")
    manifest = open(MANIFEST).read()
    pending = open(PENDING).read()
    moved, kept = {}, []
    for block in re.split(r"(?=<!-- components: \S+ -->)", pending):
        m = GROUP.search(block)
        if not m:
            kept.append(block)
            continue
        rest = block
        for e in ELEMENT.finditer(block):
            name = re.search(r'android:name="([^"]+)"', e.group(0)).group(1)
            if os.path.exists(os.path.join(classes, name.replace(".", "/") + ".class")) \
                    and 'android:name="%s"' % name not in manifest:
                moved.setdefault(m.group(1), []).append(e.group(0).rstrip())
                rest = rest.replace(e.group(0), "", 1)
        kept.append(re.sub(r"\n\s*\n+", "\n", rest))
    for group, elements in moved.items():
        marker = "        <!-- components: %s -->\n" % group
        if marker not in manifest:
            manifest = manifest.replace("    </application>", "\n" + marker + "    </application>")
        at = manifest.index(marker) + len(marker)
        manifest = manifest[:at] + "\n".join(elements) + "\n" + manifest[at:]
    open(MANIFEST, "w").write(manifest)
    open(PENDING, "w").write("".join(kept))
    print("moved %d components" % sum(len(v) for v in moved.values()))


if __name__ == "__main__":
    main()
