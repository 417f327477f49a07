#!/usr/bin/env python3
"""Recomputes build-excludes.txt: the source files that don't compile yet.

Compiles every source of 001_cn, 002_wear and stubs/ with javac against the build's class path,
drops each file that javac reports an error in, and repeats until the rest compiles; then does
the same for the tests under src/test/java against what is left. Run
`mvn -q generate-sources` first (it unpacks the AARs and makes R).
Usage: tools/excludes.py [BUILD_DIR] [EXCLUDES_FILE] [--show PATH_PREFIX]
  --show prints javac's first-round errors for the files under PATH_PREFIX.
"""
import os
import re
import shutil
import subprocess
import sys
import tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SOURCES = ["001_cn/src/main/java", "002_wear/src/main/java", "stubs"]
TESTS = ["src/test/java"]


def classpath(build, scope):
    out = os.path.join(build, "classpath-%s.txt" % scope)
    if not os.path.exists(out):
        subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.includeScope=" + scope,
                        "-Dmdep.outputFile=" + out], cwd=ROOT, check=True)
    return open(out).read().strip()


def sources(roots):
    files = []
    for src in roots:
        for d, _, names in os.walk(os.path.join(ROOT, src)):
            files += [os.path.relpath(os.path.join(d, n), ROOT) for n in names if n.endswith(".java")]
    return sorted(files)


def compile_errors(files, extra, cp, out):
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    args = out + ".args"
    with open(args, "w") as f:
        f.write("\n".join([os.path.join(ROOT, x) for x in files] + extra) + "\n")
    p = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-source", "8", "-target", "8",
                        "-proc:none", "-J-Xmx3g", "-Xmaxerrs", "1000000", "-XDshould-stop.ifError=FLOW",
                        "-cp", cp, "-d", out, "@" + args], capture_output=True, text=True)
    bad = {os.path.relpath(m.group(1), ROOT)
           for m in re.finditer(r"^(/\S+\.java):\d+: error:", p.stderr, re.M)}
    return bad, p.returncode, p.stderr


def fixed_point(files, extra, cp, out, show):
    excluded = set()
    while True:
        bad, code, err = compile_errors([f for f in files if f not in excluded], extra, cp, out)
        if show is not None:
            prefix = os.path.join(ROOT, show)
            blocks = re.split(r"(?m)^(?=/\S+\.java:\d+: error:)", err)
            sys.stdout.write("".join(b for b in blocks if b.startswith(prefix)))
            show = None
        if not bad:
            if code != 0:
                sys.stderr.write(err)
                sys.exit("javac failed outside the project's sources")
            return excluded
        excluded |= bad
        print(f"{len(bad)} more failing, {len(excluded)} excluded", flush=True)


def main():
    argv, show = sys.argv[1:], None
    if "--show" in argv:
        i = argv.index("--show")
        show = argv[i + 1]
        del argv[i:i + 2]
    build = os.path.abspath(argv[0]) if argv else os.path.join(ROOT, "target")
    target = argv[1] if len(argv) > 1 else os.path.join(ROOT, "build-excludes.txt")
    r_sources = []
    for d, _, names in os.walk(os.path.join(build, "generated-sources", "r")):
        r_sources += [os.path.join(d, n) for n in names if n.endswith(".java")]
    with tempfile.TemporaryDirectory() as tmp:
        main_out = os.path.join(tmp, "main")
        files = sources(SOURCES)
        excluded = fixed_point(files, r_sources, classpath(build, "compile") + os.pathsep
                               + os.path.join(build, "lib-classes"), main_out, show)
        tests = sources(TESTS)
        test_cp = os.pathsep.join([classpath(build, "test"), main_out, os.path.join(build, "lib-classes"),
                                   os.path.join(build, "test-classes")])
        excluded_tests = fixed_point(tests, [], test_cp, os.path.join(tmp, "test"), show)
    with open(target, "w") as f:
        f.write("# Sources kept out of the build because they don't compile yet (tools/excludes.py).\n")
        f.write("".join(x + "\n" for x in sorted(excluded | excluded_tests)))
    print(f"{len(files) - len(excluded)} of {len(files)} sources and "
          f"{len(tests) - len(excluded_tests)} of {len(tests)} tests compile")


if __name__ == "__main__":
    main()
