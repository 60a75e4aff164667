# Counts the distinct javac errors of a build log by file, missing type and missing member.
# usage: python3 build/errstat.py LOG [PICKLE]
import re,collections,sys,pickle
log=open(sys.argv[1]).read().split('\n')
errs={}
i=0
while i<len(log):
    l=log[i]
    m=re.match(r'\[ERROR\] .*/stage/(\S+\.java):\[(\d+),(\d+)\] (.*)',l)
    if m:
        body=[m.group(4)]
        j=i+1
        while j<len(log) and log[j].startswith('  '):
            body.append(log[j].strip()); j+=1
        k=(m.group(1),m.group(2),m.group(3),body[0])
        if len(body)>len(errs.get(k,[])): errs[k]=body
        i=j
    else: i+=1
print(len(errs))
cls=collections.Counter(); meth=collections.Counter(); pk=collections.Counter(); other=collections.Counter()
for k,b in errs.items():
    s=' '.join(b)
    m=re.search(r'symbol:\s+class (\S+)',s)
    if m: cls[m.group(1)]+=1; continue
    m=re.search(r'package (\S+) does not exist',s)
    if m: pk[m.group(1)]+=1; continue
    m=re.search(r'symbol:\s+(method|variable) (\S+?)(\(.*?\))?\s+location: (?:class|variable \S+ of type|interface) (\S+)',s)
    if m: meth[(m.group(4).split('.')[-1],m.group(1),m.group(2))]+=1; continue
    other[b[0][:70]]+=1
print('classes',len(cls)); print(cls.most_common(300))
print('packages',pk.most_common(50))
bycls=collections.Counter()
for (c,kind,n),v in meth.items(): bycls[c]+=v
print('members by owner',bycls.most_common(40))
print('distinct members',len(meth))
print('other',sum(other.values()),other.most_common(20))
pickle.dump((errs,meth),open(sys.argv[2] if len(sys.argv)>2 else "/tmp/errs.pkl","wb"))
