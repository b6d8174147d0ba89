import glob, os, re, subprocess, zipfile

res, packages = ['-S', 'src/main/res'], []
for aar in glob.glob('target/dependency/*.aar'):
    out = aar[:-4]
    zipfile.ZipFile(aar).extractall(out)
    for jar in glob.glob(out + '/classes.jar') + glob.glob(out + '/libs/*.jar'):
        zipfile.ZipFile(jar).extractall('target/classes')
    for f in glob.glob(out + '/res/values*/*.xml'):
        s = open(f).read()
        open(f, 'w').write(re.sub(r'<id (name="[^"]*")\s*/>', r'<item type="id" \1/>', s))
    if os.path.isdir(out + '/res'):
        res += ['-S', out + '/res']
    if os.path.getsize(out + '/R.txt'):
        packages += re.findall(r'package="([^"]+)"', open(out + '/AndroidManifest.xml').read())
G = 'target/generated/net/dalrevio/databinding/'
os.makedirs(G, exist_ok=True)
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml', '-I',
                '/usr/share/android-framework-res/framework-res.apk', '--extra-packages', ':'.join(packages),
                '-J', 'target/generated', '-F', 'target/resources.ap_'] + res, check=True)

for layout in glob.glob('src/main/res/layout/*.xml'):
    name = os.path.basename(layout)[:-4]
    cls = name.title().replace('_', '') + 'Binding'
    fields = assign = ''
    for tag, id in re.findall(r'<([\w.]+)[^>]*?android:id="@\+id/(\w+)"', open(layout).read()):
        tag = tag if '.' in tag else 'android.widget.' + tag
        field = re.sub('_(.)', lambda m: m[1].upper(), id)
        fields += f'  public final {tag} {field};\n'
        assign += f'    {field} = root.findViewById(net.dalrevio.R.id.{id});\n'
    open(G + cls + '.java', 'w').write(f'''package net.dalrevio.databinding;
import android.view.*;
public final class {cls} implements androidx.viewbinding.ViewBinding {{
  private final View root;
{fields}  private {cls}(View root) {{
    this.root = root;
{assign}  }}
  public View getRoot() {{ return root; }}
  public static {cls} inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {{
    return bind(inflater.inflate(net.dalrevio.R.layout.{name}, parent, attach));
  }}
  public static {cls} bind(View view) {{ return new {cls}(view); }}
}}
''')
