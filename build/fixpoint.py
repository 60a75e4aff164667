#!/usr/bin/env python3
"""Finds the files of the first commit that compile now.
Usage (at the project root): python3 build/fixpoint.py [--keep] [--hold-new] [--retry-held] [--seed FILE] [--write-local FILE]
Starts from every first-commit .java/.kt (pieces X.N.java left out), compiles, drops each file
that has an error, and repeats until the build passes. Prints the files that compile.
It edits pom.xml's out-of-build list while it runs and restores it at the end (--keep: leaves the
result in pom.xml). New files held out on the list stay out (--retry-held: tried again like the
others); --hold-new: a new file that fails is held out; --seed FILE: start from what is in the
build now plus the files named in FILE (faster); --write-local FILE: writes the compiling files
there (one path a line), e.g. build/in-build.local for a work tree's own trial."""
import shutil
import re, subprocess, sys, os
root = os.getcwd()
pom = open('pom.xml').read()
start, end = pom.index('OUT-OF-BUILD-START\n') + len('OUT-OF-BUILD-START\n'), pom.index('         OUT-OF-BUILD-END')
first = subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True).stdout.split()[-1]
allf = [l[len('src/main/java/'):] for l in subprocess.run(['git', 'ls-tree', '-r', '--name-only', first, 'src/main/java'],
        capture_output=True, text=True).stdout.split() if re.search(r'\.(java|kt)$', l)]
allf = [f for f in allf if os.path.exists('src/main/java/' + f)]
listed = [l.strip() for l in pom[start:end].splitlines() if l.strip()]
extra_out = [f for f in listed if f not in allf]  # new files held out by hand stay out
piece = re.compile(r'\.\d+\.java$')
cand = set(f for f in allf if not piece.search(f))
if '--seed' in sys.argv:   # start from what is in now plus the files named in the seed file
    seed = set(l.strip() for l in open(sys.argv[sys.argv.index('--seed') + 1]) if l.strip())
    cand = set(f for f in cand if f not in listed or f in seed)
if '--retry-held' in sys.argv:   # new files held out earlier are tried again like the others
    allf = allf + extra_out
    cand |= set(extra_out)
    extra_out = []
pat = re.compile(r'(?:target/stage|src/main/java)/(\S+?\.(?:kt|java))')
try:
    for rnd in range(60):
        out = sorted(set(allf) - cand) + extra_out
        open('pom.xml', 'w').write(pom[:start] + ''.join('         %s\n' % f for f in out) + pom[end:])
        for d in ('target/classes', 'target/kotlin-classes'):   # no stale classes of files now out
            shutil.rmtree(d, ignore_errors=True)
        r = subprocess.run(['mvn', '-o', '-B', '-q', 'compile'], capture_output=True, text=True)
        log = r.stdout + r.stderr
        open('target/fixpoint-last.txt', 'w').write(''.join(f + '\n' for f in sorted(cand)))
        open('target/fixpoint-log.txt', 'w').write(log)
        bad = set(m.group(1) for m in pat.finditer(log) if m.group(1) in cand)
        print('round %d: %d candidates, rc %d, %d with errors' % (rnd, len(cand), r.returncode, len(bad)), file=sys.stderr, flush=True)
        if r.returncode == 0:
            break
        if not bad:
            newbad = sorted(set(m.group(1) for m in pat.finditer(log)) - set(extra_out))
            if not newbad or '--hold-new' not in sys.argv:
                print('errors only in files that are not first-commit candidates: %s' % newbad, file=sys.stderr)
                print('candidates so far: target/fixpoint-last.txt; log: target/fixpoint-log.txt', file=sys.stderr)
                sys.exit(1)
            print('holding out new files: %s' % newbad, file=sys.stderr)
            extra_out += newbad
        cand -= bad
finally:
    if '--keep' not in sys.argv:
        open('pom.xml', 'w').write(pom)
for f in sorted(cand):
    print(f)
if '--write-local' in sys.argv:
    open(sys.argv[sys.argv.index('--write-local') + 1], 'w').write(''.join(f + '\n' for f in sorted(cand)))
