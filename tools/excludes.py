#!/usr/bin/env python3
"""Recomputes build-excludes.txt: the source files that don't compile yet.

Compiles every source of 001_cn, 002_wear and stubs/ with javac against the build's class path,
drops each file that javac reports an error in, and repeats until the rest compiles. Run
`mvn -q generate-sources` first (it unpacks the AARs and makes R).
Usage: tools/excludes.py [BUILD_DIR] [EXCLUDES_FILE] [--show PATH_PREFIX]
  --show prints javac's first-round errors for the files under PATH_PREFIX.
"""
import os
import re
import subprocess
import sys
import tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SOURCES = ["001_cn/src/main/java", "002_wear/src/main/java", "stubs"]


def classpath(build):
    out = os.path.join(build, "classpath.txt")
    if not os.path.exists(out):
        subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.outputFile=" + out],
                       cwd=ROOT, check=True)
    return open(out).read().strip() + os.pathsep + os.path.join(build, "classes")


def all_sources():
    files = []
    for src in SOURCES:
        for d, _, names in os.walk(os.path.join(ROOT, src)):
            files += [os.path.relpath(os.path.join(d, n), ROOT) for n in names if n.endswith(".java")]
    return sorted(files)


def failing(files, build, cp):
    r_sources = []
    for d, _, names in os.walk(os.path.join(build, "generated-sources", "r")):
        r_sources += [os.path.join(d, n) for n in names if n.endswith(".java")]
    with tempfile.TemporaryDirectory() as out:
        args = os.path.join(out, "args")
        with open(args, "w") as f:
            f.write("\n".join(os.path.join(ROOT, x) for x in files) + "\n" + "\n".join(r_sources))
        p = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-source", "8", "-target", "8",
                            "-proc:none", "-J-Xmx3g", "-Xmaxerrs", "1000000", "-XDshould-stop.ifError=FLOW",
                            "-cp", cp, "-d", out, "@" + args], capture_output=True, text=True)
    bad = set()
    for m in re.finditer(r"^(/\S+\.java):\d+: error:", p.stderr, re.M):
        bad.add(os.path.relpath(m.group(1), ROOT))
    return bad, p.returncode, p.stderr


def main():
    argv, show = sys.argv[1:], None
    if "--show" in argv:
        i = argv.index("--show")
        show = argv[i + 1]
        del argv[i:i + 2]
    build = os.path.abspath(argv[0]) if argv else os.path.join(ROOT, "target")
    target = argv[1] if len(argv) > 1 else os.path.join(ROOT, "build-excludes.txt")
    cp = classpath(build)
    files = all_sources()
    excluded = set()
    while True:
        bad, code, err = failing([f for f in files if f not in excluded], build, cp)
        if show is not None:
            prefix = os.path.join(ROOT, show)
            blocks = re.split(r"(?m)^(?=/\S+\.java:\d+: error:)", err)
            sys.stdout.write("".join(b for b in blocks if b.startswith(prefix)))
            show = None
        if not bad:
            if code != 0:
                sys.stderr.write(err)
                sys.exit("javac failed outside the project's sources")
            break
        excluded |= bad
        print(f"{len(bad)} more failing, {len(excluded)} excluded", flush=True)
    with open(target, "w") as f:
        f.write("# Sources kept out of the build because they don't compile yet (tools/excludes.py).\n")
        f.write("".join(x + "\n" for x in sorted(excluded)))
    print(f"{len(files) - len(excluded)} of {len(files)} sources compile")


if __name__ == "__main__":
    main()
