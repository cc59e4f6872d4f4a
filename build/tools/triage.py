#!/usr/bin/env python3
"""Finds which sources compile together: compiles a candidate set with kotlinc, then javac,
drops every file that has an error, and repeats until both pass.
Usage: triage.py OUT_LIST [ROOT...]   (ROOT defaults to src/main/java and stubs)
Needs: build/tools/r.sh run first (class paths and R in build/app/target). Writes the files that compile to OUT_LIST and
the dropped ones, with their first error, to OUT_LIST.dropped."""
import os, re, subprocess, sys, shutil

top = os.path.abspath(os.path.join(os.path.dirname(__file__), '..', '..'))
target = os.path.join(top, 'build', 'app', 'target')
out_list = sys.argv[1]
roots = sys.argv[2:] or ['src/main/java', 'stubs']
cp = open(os.path.join(target, 'classpath.txt')).read().strip()
kc = open(os.path.join(target, 'kotlinc-classpath.txt')).read().strip()
compose = [p for p in kc.split(':') if 'compose-compiler-plugin' in p or 'parcelize-compiler' in p]
rdir = os.path.join(target, 'generated-sources', 'r')
rcopy = os.path.join(target, 'triage-r')  # a private copy: r.sh may rewrite R meanwhile
shutil.rmtree(rcopy, ignore_errors=True)
shutil.copytree(rdir, rcopy)
rfiles = [os.path.join(d, f) for d, _, fs in os.walk(rcopy) for f in fs if f.endswith('.java')]

files = set()
for r in roots:
    for d, _, fs in os.walk(os.path.join(top, r)):
        for f in fs:
            if f.endswith(('.kt', '.java')):
                files.add(os.path.join(d, f))
dropped = {}
DECL = re.compile(r'^(?:[ \t]*(?:public|internal|private|protected|abstract|open|data|sealed|final|static|inline|value|annotation|enum|inner|fun|suspend|const|lateinit|override|@\w+(?:\([^)]*\))?)\s+)*(?:class|interface|object|enum|@interface|record|fun|val|var|typealias)\s+(?:<[^>]*>\s*)?(?:[\w.]+\.)?(\w+)', re.M)
IMPORT = re.compile(r'^import\s+(?:static\s+)?([\w.]+)', re.M)
PKG = re.compile(r'^package\s+([\w.]+)', re.M)
decl, imports = {}, {}
for f in files:
    src = open(f, encoding='utf-8', errors='replace').read()
    m = PKG.search(src)
    pkg = m.group(1) if m else ''
    for n in DECL.findall(src):
        decl.setdefault(pkg + '.' + n, set()).add(f)
    imports[f] = set(IMPORT.findall(src))


def cascade(removed):
    # drops, before the next compile, the files that import a name declared only in dropped files
    gone = set()
    while removed:
        names = {n for n, fs in decl.items() if fs & removed and not (fs & files)}
        gone |= names
        removed = set()
        for f in list(files):
            if imports.get(f, set()) & gone:
                files.discard(f); dropped[f] = 'imports a dropped name'; removed.add(f)




def errors(output, pattern):
    bad = {}
    for line in output.splitlines():
        m = re.match(pattern, line)
        if m:
            p = os.path.abspath(os.path.join(top, m.group(1)))
            bad.setdefault(p, line.strip()[:300])
    return bad


def run(cmd):
    return subprocess.run(cmd, capture_output=True, text=True, cwd=top)


kout = os.path.join(target, 'triage-kotlin.new')
jout = os.path.join(target, 'triage-java.new')
rounds = 0
while True:
    rounds += 1
    files = {f for f in files if os.path.exists(f)}  # a file may have gone since the start
    kts = sorted(f for f in files if f.endswith('.kt'))
    javas = sorted(f for f in files if f.endswith('.java'))
    shutil.rmtree(kout, ignore_errors=True)
    with open(os.path.join(target, 'triage-args.txt'), 'w') as a:
        a.write('\n'.join(['-d', kout, '-cp', cp, '-jvm-target', '17', '-no-reflect',
                           '-Xnullability-annotations=@android.annotation:warn', '-nowarn',
                           '-Xplugin=' + ','.join(compose)] + kts + javas + rfiles))
    r = run(['java', '-Xmx10g', '-Xss8m', '-cp', kc, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
             '@' + os.path.join(target, 'triage-args.txt')])
    open(os.path.join(target, f'triage-k{rounds}.log'), 'w').write(r.stdout + r.stderr)
    bad = errors(r.stdout + r.stderr, r'^(?:e: )?(?:file://)?([^:\s]+\.kt):\d+:\d+:? error')
    bad = {p: e for p, e in bad.items() if p in files}
    print(f'round {rounds}: kotlin {len(kts)} kt, {len(bad)} with errors', flush=True)
    if r.returncode != 0 and not bad:
        print((r.stdout + r.stderr)[-3000:]); sys.exit(1)
    if bad:
        for p, e in bad.items():
            files.discard(p); dropped[p] = e
        cascade(set(bad))
        continue
    shutil.rmtree(jout, ignore_errors=True)
    with open(os.path.join(target, 'triage-jargs.txt'), 'w') as a:
        a.write('\n'.join(['-d', jout, '-cp', cp + ':' + kout, '-proc:none', '-nowarn', '-encoding', 'UTF-8',
                           '-Xmaxerrs', '100000', '--release', '17'] + javas + rfiles))
    r = run(['javac', '-J-Xmx8g', '@' + os.path.join(target, 'triage-jargs.txt')])
    open(os.path.join(target, f'triage-j{rounds}.log'), 'w').write(r.stdout + r.stderr)
    bad = errors(r.stdout + r.stderr, r'^([^:\s]+\.java):\d+: error')
    bad = {p: e for p, e in bad.items() if p in files}
    print(f'round {rounds}: java {len(javas)} java, {len(bad)} with errors', flush=True)
    if r.returncode != 0 and not bad:
        print((r.stdout + r.stderr)[-3000:]); sys.exit(1)
    if not bad:
        break
    for p, e in bad.items():
        files.discard(p); dropped[p] = e
    cascade(set(bad))

for d in (kout, jout):  # swap in the new classes for check.py
    shutil.rmtree(d[:-4], ignore_errors=True)
    os.rename(d, d[:-4])
with open(out_list, 'w') as o:
    o.write('\n'.join(sorted(os.path.relpath(f, top) for f in files)) + '\n')
with open(out_list + '.dropped', 'w') as o:
    for p in sorted(dropped):
        o.write(os.path.relpath(p, top) + '\t' + dropped[p] + '\n')
print(f'{len(files)} compile, {len(dropped)} dropped')
