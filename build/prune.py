#!/usr/bin/env python3
"""Grows build/out-of-build.txt until the main sources compile: builds, puts every file that the
Kotlin or Java compiler names in an error on the list, and repeats. Run from the project root:
    python3 build/prune.py [maven options, e.g. -Dkotlinc.xmx=4g]
Bring a file in by deleting its line from the list; run this to see what it still needs."""
import re, subprocess, sys

LIST = "build/out-of-build.txt"
ANSI = re.compile(r"\x1b\[[0-9;]*m")
ERR = re.compile(r"^((?:src|stubs|target)/\S+?\.(?:kt|java)):\d+(?::\d+)?: error", re.M)

for round_ in range(1, 40):
    run = subprocess.run(["mvn", "-B", "-o", "-q", *sys.argv[1:], "compile"], capture_output=True, text=True)
    if run.returncode == 0:
        print("compiles")
        sys.exit(0)
    failing = sorted(set(ERR.findall(ANSI.sub("", run.stdout + run.stderr))))
    if not failing:
        sys.exit(run.stdout[-4000:] + run.stderr[-4000:])
    with open(LIST, "a") as f:
        f.writelines(p + "\n" for p in failing)
    print(f"round {round_}: {len(failing)} files out", flush=True)
