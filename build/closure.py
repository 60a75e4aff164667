# Which listed files a target needs: adds, round by round, the out-of-build files its errors name to
# build/in-build.local and writes the remaining errors to LOG_PREFIX.errs.
# usage: python3 closure.py LOG_PREFIX file1 [file2 ...]   (run at a tree root; writes build/in-build.local)
import re,subprocess,sys,os
pom=open('pom.xml').read()
s=pom.index('OUT-OF-BUILD-START'); e=pom.index('OUT-OF-BUILD-END')
out=re.findall(r'([\w/]+\.(?:java|kt))',pom[s:e])
byname={}
for p in out: byname.setdefault(os.path.basename(p).rsplit('.',1)[0],p)
cur=list(sys.argv[2:])
for rnd in range(30):
    open('build/in-build.local','w').write('\n'.join(cur)+'\n')
    r=subprocess.run(['mvn','-o','-B','-q','compile'],capture_output=True,text=True)
    log=r.stdout+r.stderr
    open(sys.argv[1]+'.log','w').write(log)
    names=set(re.findall(r'Unresolved reference: (\w+)',log))|set(re.findall(r'symbol:\s+(?:class|variable) (\w+)',log))|set(re.findall(r'package (\w+) does not exist',log))
    names|=set(re.findall(r'Cannot access class \'[\w.]*?\.(\w+)(?:\.\w+)?\'',log))
    new=[byname[n] for n in names if n in byname and byname[n] not in cur]
    print('round',rnd,len(cur),'files; rc',r.returncode,'; adding',len(new),file=sys.stderr,flush=True)
    if not new: break
    cur+=sorted(set(new))
errs=sorted(set(re.sub(r'^\[ERROR\] \S*/stage/','',l) for l in log.split('\n') if l.startswith('[ERROR] /')))
open(sys.argv[1]+'.errs','w').write('\n'.join(errs)+'\n')
print(len(errs),'error lines;', 'files:',len(cur))
