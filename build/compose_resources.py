#!/usr/bin/env python3
"""Lays out the Compose-resources files that components-resources reads on Android, and points
the generated accessors at them. Run from the project root after editing a strings.xml:
    python3 build/compose_resources.py

For each generated-resources package below:
- src/main/resources/composeResources/<package>/values/strings.xml is the text of each string
  (written once with a plain text when missing; edit it freely);
- values/strings.commonMain.cvr is what the library reads (one `string|key|base64` line per
  string; each StringResource names its offset and size in it);
- drawable/<name>.xml is a placeholder vector (one solid shape) unless the file exists;
- the __res_init_* functions build the library's StringResource/DrawableResource for those files.
"""
import base64, os, re, html

SRC = "src/main/java"
OUT = "src/main/resources/composeResources"
PACKAGES = {
    "com.bytedance.trae.kmp.ui.generated.resources": "com/bytedance/trae/kmp/ui/generated/resources",
    "com.bytedance.trae.kmp.artifacts.generated.resources": "com/bytedance/trae/kmp/artifacts/generated/resources",
    "com.bytedance.trae.home.generated.resources": "com/bytedance/trae/home/generated/resources",
}
PLACEHOLDER = """<vector xmlns:android="http://schemas.android.com/apk/res/android"
    android:width="24dp" android:height="24dp" android:viewportWidth="24" android:viewportHeight="24">
    <path android:fillColor="#FF8A8A8A" android:pathData="M4,4h16v16h-16z" />
</vector>
"""
PREFIXES = ["cmp_automation_", "cmp_my_space_", "cmp_trae_setting_", "cmp_device_management_",
            "trae_setting_", "trae_feedback_", "trae_html_artifact_", "trae_html_preview_",
            "trae_image_preview_", "trae_video_artifact_preview_", "trae_artifact_", "solo_", "cmp_",
            "trae_", "automation_"]


def all_sources():
    for root, _, files in os.walk(SRC):
        for f in files:
            if f.endswith(".kt"):
                with open(os.path.join(root, f), encoding="utf-8") as fh:
                    yield fh.read()


SOURCES = list(all_sources())


def arg_count(key):
    """Most format arguments any caller passes with Res.string.<key>."""
    most = 0
    for text in SOURCES:
        for m in re.finditer(r"(?:[sS]tringResource|getString)\(\s*(?:\w+\.)?Res\.string\.%s\b" % key, text):
            i, depth, args = m.end(), 0, 0
            while i < len(text):
                c = text[i]
                if c in "([{":
                    depth += 1
                elif c in ")]}":
                    if depth == 0:
                        break
                    depth -= 1
                elif c == "," and depth == 0:
                    rest = text[i + 1:i + 40].lstrip()
                    if rest.startswith(")"):
                        break
                    args += 1
                i += 1
            most = max(most, args)
    return most


def plain_text(key):
    name = key
    for p in PREFIXES:
        if name.startswith(p) and len(name) > len(p):
            name = name[len(p):]
            break
    text = name.replace("_", " ").capitalize()
    n = arg_count(key)
    return text + "".join(" %%%d$s" % (i + 1) for i in range(n))


def keys(path):
    if not os.path.exists(path):
        return []
    with open(path, encoding="utf-8") as f:
        return re.findall(r"public val (\w+):", f.read())


def read_strings(path):
    with open(path, encoding="utf-8") as f:
        return {m.group(1): html.unescape(m.group(2)).replace("\\'", "'").replace('\\"', '"')
                for m in re.finditer(r'<string name="(\w+)">(.*?)</string>', f.read(), re.S)}


def write_strings(path, values):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for k, v in values.items():
            f.write('    <string name="%s">%s</string>\n' % (k, html.escape(v, quote=False)))
        f.write("</resources>\n")


def init_file(folder, kind):
    for f in sorted(os.listdir(folder)):
        if f.startswith(kind + "InCommonMain0_androidMain"):
            return os.path.join(folder, f)
    return None


def rewrite_inits(path, package, kind, entries, imports):
    """entries: key -> Kotlin expression building the resource."""
    cls = "StringResource" if kind == "String" else "DrawableResource"
    if path and os.path.exists(path):
        with open(path, encoding="utf-8") as f:
            text = f.read()
    else:
        path = path or os.path.join(SRC, package.replace(".", "/"), kind + "InCommonMain0_androidMainKt.kt")
        text = "package %s\n\nimport org.jetbrains.compose.resources.%s\n" % (package, cls)
    text = re.sub(r"import com\.bytedance\.[\w.]*\.R\n", "", text)
    for imp in imports:
        line = "import org.jetbrains.compose.resources.%s\n" % imp
        if line not in text:
            text = text.replace("import org.jetbrains.compose.resources.%s\n" % cls,
                                "import org.jetbrains.compose.resources.%s\n" % cls + line)
    for key, expr in entries.items():
        nested = r"[^()]*"
        for _ in range(4):
            nested = r"(?:[^()]|\(%s\))*" % nested
        pat = re.compile(r"(fun __res_init_%s\(\): %s =)\s*%s\(%s\)" % (key, cls, cls, nested))
        if pat.search(text):
            text = pat.sub(lambda m: m.group(1) + "\n    " + expr, text, count=1)
        else:
            text = text.rstrip("\n") + "\n\npublic fun __res_init_%s(): %s =\n    %s\n" % (key, cls, expr)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


for package, folder in PACKAGES.items():
    folder = os.path.join(SRC, folder)
    base = "composeResources/%s/" % package
    strings = keys(os.path.join(folder, "CommonMainString0.kt"))
    drawables = keys(os.path.join(folder, "CommonMainDrawable0.kt"))
    xml = os.path.join(OUT, package, "values", "strings.xml")
    values = read_strings(xml) if os.path.exists(xml) else {}
    for k in strings:
        values.setdefault(k, plain_text(k))
    write_strings(xml, values)
    cvr, offset, entries = b"", 0, {}
    for k in strings:
        line = ("string|%s|%s\n" % (k, base64.b64encode(values[k].encode()).decode())).encode()
        entries[k] = ('StringResource("string:%s", "%s", setOf(ResourceItem(setOf(), "%svalues/strings.commonMain.cvr", %d, %d)))'
                      % (k, k, base, offset, len(line) - 1))
        cvr += line
        offset += len(line)
    if strings:
        with open(os.path.join(OUT, package, "values", "strings.commonMain.cvr"), "wb") as f:
            f.write(cvr)
        rewrite_inits(init_file(folder, "String"), package, "String", entries, ["ResourceItem"])
    entries = {}
    for k in drawables:
        svg = os.path.join(OUT, package, "drawable", k + ".xml")
        if not os.path.exists(svg):
            os.makedirs(os.path.dirname(svg), exist_ok=True)
            with open(svg, "w") as f:
                f.write(PLACEHOLDER)
        entries[k] = ('DrawableResource("drawable:%s", setOf(ResourceItem(setOf(), "%sdrawable/%s.xml", -1, -1)))'
                      % (k, base, k))
    if drawables:
        rewrite_inits(init_file(folder, "Drawable"), package, "Drawable", entries, ["ResourceItem"])
