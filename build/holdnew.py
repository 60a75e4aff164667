# holds out new (not first-commit) files that fail in the normal build; rounds until it compiles
import re,subprocess,shutil,sys
first=subprocess.run(['git','rev-list','--max-parents=0','HEAD'],capture_output=True,text=True).stdout.split()[-1]
firstf=set(l[len('src/main/java/'):] for l in subprocess.run(['git','ls-tree','-r','--name-only',first,'src/main/java'],capture_output=True,text=True).stdout.split())
pat=re.compile(r'(?:target/stage|src/main/java)/(\S+?\.(?:kt|java))')
for rnd in range(20):
    for d in ('target/classes','target/kotlin-classes'): shutil.rmtree(d,ignore_errors=True)
    r=subprocess.run(['mvn','-o','-B','-q','compile'],capture_output=True,text=True)
    log=r.stdout+r.stderr
    if r.returncode==0: print('ok'); break
    bad=sorted(set(m.group(1) for m in pat.finditer(log)))
    new=[b for b in bad if b not in firstf]
    old=[b for b in bad if b in firstf]
    print('round',rnd,'new',new,'first-commit',old,flush=True)
    if old or not new: print('first-commit files fail: fix by hand'); open('target/holdnew.log','w').write(log); sys.exit(1)
    s=open('pom.xml').read(); e=s.index('         OUT-OF-BUILD-END')
    s=s[:e]+''.join('         %s\n'%n for n in new)+s[e:]
    open('pom.xml','w').write(s)
