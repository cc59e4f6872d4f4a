#!/usr/bin/env python3
"""Quick compile check of some sources against the class path and the classes of the last
triage (build/app/target/triage-kotlin, triage-java), without building the whole tree.
Usage: check.py FILE_OR_DIR...   Prints the compiler's errors for the given files; exit 1 on errors.
Kotlin files are compiled by kotlinc (with the given .java files as sources too), then the
.java files by javac against kotlinc's output."""
import fcntl, os, subprocess, sys, tempfile, time

slot = None  # at most four checks compile at once (memory)
while slot is None:
    for i in range(4):
        f = open(f'/tmp/check.lock.{i}', 'w')
        try:
            fcntl.flock(f, fcntl.LOCK_EX | fcntl.LOCK_NB); slot = f; break
        except OSError:
            f.close()
    else:
        time.sleep(5)

top = os.path.abspath(os.path.join(os.path.dirname(__file__), '..', '..'))
target = os.path.join(top, 'build', 'app', 'target')
cp = open(os.path.join(target, 'classpath.txt')).read().strip()
kc = open(os.path.join(target, 'kotlinc-classpath.txt')).read().strip()
compose = ','.join(p for p in kc.split(':') if 'compose-compiler-plugin' in p or 'parcelize-compiler' in p)
rdir = os.path.join(target, 'generated-sources', 'r')
rfiles = [os.path.join(d, f) for d, _, fs in os.walk(rdir) for f in fs if f.endswith('.java')]
prev = ':'.join(p for p in (os.path.join(target, 'triage-kotlin'), os.path.join(target, 'triage-java')) if os.path.isdir(p))

files = []
for a in sys.argv[1:]:
    a = os.path.abspath(a)
    if os.path.isdir(a):
        files += [os.path.join(d, f) for d, _, fs in os.walk(a) for f in fs if f.endswith(('.kt', '.java'))]
    else:
        files.append(a)
kts = [f for f in files if f.endswith('.kt')]
javas = [f for f in files if f.endswith('.java')]
out = tempfile.mkdtemp(prefix='check-')
classpath = cp + (':' + prev if prev else '')
rc = 0
if kts:
    args = os.path.join(out, 'kargs')
    open(args, 'w').write('\n'.join(['-d', out + '/k', '-cp', classpath, '-jvm-target', '17', '-no-reflect',
                                     '-Xnullability-annotations=@android.annotation:warn', '-nowarn',
                                     '-Xfriend-paths=' + os.path.join(target, 'triage-kotlin'),
                                     '-Xplugin=' + compose] + kts + javas + rfiles))
    r = subprocess.run(['java', '-Xmx3g', '-Xss8m', '-cp', kc, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '@' + args],
                       capture_output=True, text=True)
    sys.stdout.write(r.stdout + r.stderr)
    rc = rc or r.returncode
if javas and rc == 0:
    args = os.path.join(out, 'jargs')
    open(args, 'w').write('\n'.join(['-d', out + '/j', '-cp', out + '/k:' + classpath, '-proc:none', '-nowarn',
                                     '-encoding', 'UTF-8', '-Xmaxerrs', '10000', '--release', '17'] + javas + rfiles))
    r = subprocess.run(['javac', '-J-Xmx3g', '@' + args], capture_output=True, text=True)
    sys.stdout.write(r.stdout + r.stderr)
    rc = rc or r.returncode
print('check: ' + ('OK' if rc == 0 else 'errors'))
sys.exit(1 if rc else 0)
