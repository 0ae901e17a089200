/*
 * Turns the AARs in one folder, or the source roots, into inputs for the later build tools,
 * choosing the work by the first argument. unpack and assets copy zip entries straight out, with
 * extractJar renaming each kotlin_module file. res copies each named AAR's resources through a
 * chain of text rewrites and then runs inlineMacros on them. sources walks the roots and writes
 * two argfiles. Every mode overwrites what it writes, so on a name clash the input handled last
 * wins and a rerun replaces the earlier output. The modes share no state beyond the compiled
 * API_QUALIFIER pattern.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper run by pom.xml (java build/Build.java MODE ...).
 *  unpack AAR_DIR OUT_DIR   puts each AAR's classes.jar and libs/*.jar into OUT_DIR, renaming
 *                           META-INF/*.kotlin_module per AAR so that none overwrites another.
 *  res AAR_DIR OUT_DIR ARTIFACT...
 *                           puts the res/ folder of each named AAR (artifactId, any version) into
 *                           OUT_DIR/ARTIFACT/res in the form aapt 1 and framework-res API 29 read, for aapt to
 *                           merge into the app's resource table. ARTIFACT may name a version
 *                           (core-1.16.0); ARTIFACT:ids takes only the ids listed in its R.txt.
 *  sources OUT_LIST CLASSPATH_FILE EXTRA_CP ROOT...
 *                           writes OUT_LIST.kotlin and OUT_LIST.java: argfiles with the class path
 *                           and every .kt/.java file under the roots that build/out-of-build.txt
 *                           does not name (stubs/backend, the backend stand-in, stays on the test class path only).
 *  assets AAR_DIR OUT_DIR   puts the assets/ folder of every AAR into OUT_DIR, for aapt (-A).
 */
public class Build {
    public static void main(String[] args) throws IOException {
        // Dispatch is by exact mode name, and an unknown mode throws IllegalArgumentException with
        // the mode as its message; res receives every argument after OUT_DIR as its artifact list.
        if (args[0].equals("unpack")) unpack(Paths.get(args[1]), Paths.get(args[2]));
        else if (args[0].equals("res")) res(Paths.get(args[1]), Paths.get(args[2]), Arrays.asList(args).subList(3, args.length));
        else if (args[0].equals("sources")) sources(args);
        else if (args[0].equals("assets")) assets(Paths.get(args[1]), Paths.get(args[2]));
        else throw new IllegalArgumentException(args[0]);
    }

    static void unpack(Path aars, Path out) throws IOException {
        // A missing AAR folder is not an error: nothing is extracted and OUT_DIR is not created.
        if (!Files.isDirectory(aars)) return;
        try (Stream<Path> list = Files.list(aars)) {
            // Sorting fixes the overwrite order: when two jars hold the same class file, the copy
            // from the AAR whose file name sorts last wins.
            for (Path aar : list.filter(p -> p.toString().endsWith(".aar")).sorted().toList()) {
                String name = aar.getFileName().toString().replace(".aar", "");
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        // Only the top-level classes.jar and jars under libs/ are taken; every
                        // other AAR entry is ignored in this mode.
                        if (e.getName().equals("classes.jar") || (e.getName().startsWith("libs/") && e.getName().endsWith(".jar"))) {
                            try (InputStream in = zip.getInputStream(e)) {
                                // The tag keeps the version and the jar's path. For example,
                                // core-1.16.0.aar with entry libs/foo.jar gives
                                // core-1.16.0-libs_foo.jar, so no two jars map their kotlin_module
                                // file to the same name.
                                extractJar(in, out, name + "-" + e.getName().replace('/', '_'));
                            }
                        }
                    }
                }
            }
        }
    }

    static void assets(Path aars, Path out) throws IOException {
        Files.createDirectories(out);
        try (Stream<Path> list = Files.list(aars)) {
            // Every AAR's assets go into one tree, so a path that two AARs share keeps the copy
            // from the AAR listed last.
            for (Path aar : list.filter(p -> p.toString().endsWith(".aar")).toList()) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        if (e.isDirectory() || !e.getName().startsWith("assets/")) continue;
                        // Stripping the assets/ prefix puts assets/fonts/a.ttf at
                        // OUT_DIR/fonts/a.ttf, so OUT_DIR itself is the folder passed to aapt -A.
                        Path target = out.resolve(e.getName().substring("assets/".length()));
                        Files.createDirectories(target.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }

    /** A res folder with an API qualifier (values-v31): group 1 is the API level. */
    static final java.util.regex.Pattern API_QUALIFIER = java.util.regex.Pattern.compile("^res/[^/]*-v(\\d+)/");

    static void res(Path aars, Path out, List<String> artifacts) throws IOException {
        for (String spec : artifacts) {
            // "NAME:ids" takes only the AAR's ids (from its R.txt), for an AAR whose other
            // resources aapt 1 cannot read.
            boolean idsOnly = spec.endsWith(":ids");
            // Dropping the last four characters removes the suffix, so core:ids gives core; a spec
            // without the suffix is used whole.
            String artifact = idsOnly ? spec.substring(0, spec.length() - 4) : spec;
            Path aar;
            try (Stream<Path> list = Files.list(aars)) {
                // The name must be the artifact, then optionally a dash and a digit-led version
                // with no further dash, then .aar. So core matches core.aar and core-1.16.0.aar
                // but not core-ktx-1.16.0.aar, because -k does not start with a digit. A spec that
                // already names a version matches only that file.
                aar = list.filter(p -> p.getFileName().toString().matches(java.util.regex.Pattern.quote(artifact) + "(-[0-9][^-]*)?\\.aar"))
                        .findFirst().orElseThrow(() -> new FileNotFoundException(artifact + " AAR in " + aars));
            }
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                if (idsOnly) {
                    StringBuilder xml = new StringBuilder("<resources>\n");
                    // R.txt lines read as int id NAME VALUE, so splitting on single spaces puts
                    // NAME at index 2; styleable, string and other lines fail the prefix test and
                    // are skipped.
                    String rTxt = new String(zip.getInputStream(zip.getEntry("R.txt")).readAllBytes(), "UTF-8");
                    for (String line : rTxt.split("\n")) {
                        if (line.startsWith("int id ")) xml.append("<item type=\"id\" name=\"").append(line.split(" ")[2]).append("\"/>\n");
                    }
                    // The ids go under the same OUT_DIR/ARTIFACT/res root that a full copy uses,
                    // so aapt merges them as plain id declarations.
                    Path target = out.resolve(artifact).resolve("res/values/ids.xml");
                    Files.createDirectories(target.getParent());
                    Files.writeString(target, xml.append("</resources>\n"));
                    // continue leaves the try, which closes the zip, and skips inlineMacros;
                    // ids.xml holds only id items, so there is nothing to inline.
                    continue;
                }
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (e.isDirectory() || !e.getName().startsWith("res/")) continue;
                    // aapt builds against framework-res API 29: folders for newer APIs stay out
                    java.util.regex.Matcher api = API_QUALIFIER.matcher(e.getName());
                    // res/values-v31/values.xml yields 31 and is dropped, while
                    // res/drawable-v21/x.xml is kept. A folder not ending in -vNN, such as
                    // res/values-night/, never matches and is kept.
                    if (api.find() && Integer.parseInt(api.group(1)) > 29) continue;
                    // Entries keep their res/ path, so res/layout/a.xml becomes
                    // OUT_DIR/ARTIFACT/res/layout/a.xml.
                    Path target = out.resolve(artifact).resolve(e.getName());
                    Files.createDirectories(target.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        // The prefix also catches every qualified values folder, such as
                        // values-night or values-v21, so all of them get the rewrites.
                        if (e.getName().startsWith("res/values")) {
                            // aapt (1) knows ids declared as <item type="id">, not as <id>
                            String xml = new String(in.readAllBytes(), "UTF-8")
                                    .replace("<id ", "<item type=\"id\" ").replace("</id>", "</item>")
                                    // nor a framework attribute declared again with a format
                                    .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                                    // android:lStar (API 31) becomes an attribute of the package's own that never
                                    // has a value, under the same styleable field name
                                    .replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>")
                                    // and takes a fraction only as an <item type="dimen">
                                    .replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
                            // The rewrites run in order. format is stripped from android:
                            // attributes first, so <attr format="float" name="android:lStar"/>
                            // reaches the plain form that the lStar rule then replaces. The last
                            // rule turns <dimen name="w">50%</dimen> into <item name="w"
                            // type="dimen">50%</item>.
                            Files.writeString(target, xml);
                        } else if (e.getName().startsWith("res/layout")) {
                            // aapt (1) resolves no id a layout names before the line that adds it
                            Files.writeString(target, new String(in.readAllBytes(), "UTF-8").replace("\"@id/", "\"@+id/"));
                        } else {
                            // Every other resource, drawables and fonts included, is copied byte
                            // for byte; only XML in values and layout folders is rewritten as
                            // text.
                            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
            // Macros are inlined only after all of this artifact's files are on disk, so a
            // definition and its references from any folder are both present.
            inlineMacros(out.resolve(artifact).resolve("res"));
        }
    }

    /** aapt (1) has no <macro>: each @macro/NAME becomes the macro's value. */
    static void inlineMacros(Path res) throws IOException {
        // An artifact with no res/ file written has no folder here and is left alone; this covers
        // an AAR that held only folders for APIs above 29.
        if (!Files.isDirectory(res)) return;
        // The leading \s* takes the newline and indent before each definition with it, so removing
        // one leaves no blank line. A value must contain no '<' to match.
        java.util.regex.Pattern macro = java.util.regex.Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
        Map<String, String> values = new HashMap<>();
        List<Path> xmls;
        try (Stream<Path> walk = Files.walk(res)) {
            xmls = walk.filter(p -> p.toString().endsWith(".xml")).toList();
        }
        // First pass: gather definitions from every file, so a reference resolves even when its
        // macro is defined in another file.
        for (Path p : xmls) {
            java.util.regex.Matcher m = macro.matcher(Files.readString(p));
            while (m.find()) values.put(m.group(1), m.group(2).strip());
        }
        // With no macros, no file is rewritten.
        if (values.isEmpty()) return;
        java.util.regex.Pattern ref = java.util.regex.Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        for (Path p : xmls) {
            // Second pass: drop the definitions, then replace each reference. With <macro
            // name="m">?attr/colorPrimary</macro>, the text @macro/m becomes ?attr/colorPrimary.
            String xml = macro.matcher(Files.readString(p)).replaceAll("");
            java.util.regex.Matcher m = ref.matcher(xml);
            // quoteReplacement keeps a $ or \ in a value as literal text instead of reading it as
            // a group reference.
            xml = m.replaceAll(r -> java.util.regex.Matcher.quoteReplacement(values.get(r.group(1))));
            Files.writeString(p, xml);
        }
    }

    static void extractJar(InputStream jar, Path out, String tag) throws IOException {
        // zin is left open; the caller's try-with-resources closes the entry stream beneath it.
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Each jar's manifest is dropped, since all jars share one output tree and their
            // manifests would overwrite one another.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF")) continue;
            // With tag core-1.16.0-classes.jar, META-INF/x.kotlin_module becomes
            // META-INF/core-1.16.0-classes.jar.kotlin_module.
            if (n.startsWith("META-INF/") && n.endsWith(".kotlin_module")) n = "META-INF/" + tag + ".kotlin_module";
            Path target = out.resolve(n);
            Files.createDirectories(target.getParent());
            // Files.copy reads the ZipInputStream only to the end of the current entry. Any other
            // name shared across jars keeps the copy extracted last.
            Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void sources(String[] args) throws IOException {
        Set<String> excluded = new HashSet<>();
        // The list is read relative to the working directory, so this mode runs from the folder
        // that holds build/. Lines are trimmed, and blank or #-prefixed lines are ignored.
        for (String line : Files.readAllLines(Paths.get("build/out-of-build.txt"))) {
            line = line.strip();
            if (!line.isEmpty() && !line.startsWith("#")) excluded.add(line);
        }
        // The class path is the trimmed CLASSPATH_FILE content, then EXTRA_CP after the platform
        // path separator (':' on Unix, ';' on Windows).
        String cp = Files.readString(Paths.get(args[2])).strip() + File.pathSeparator + args[3];
        List<String> kotlin = new ArrayList<>(), java = new ArrayList<>();
        for (int i = 4; i < args.length; i++) {
            Path root = Paths.get(args[i]);
            // A root that does not exist is skipped.
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> walk = Files.walk(root)) {
                for (Path p : walk.filter(Files::isRegularFile).sorted().toList()) {
                    // Backslashes become slashes so Windows paths compare equal to the
                    // forward-slash entries. An entry must carry the same root prefix that was
                    // passed as the argument, because the comparison is exact.
                    String s = p.toString().replace('\\', '/');
                    if (excluded.contains(s) || s.startsWith("stubs/backend/")) continue; // test class path only
                    // Files of any other type under the roots are ignored.
                    if (s.endsWith(".kt")) kotlin.add(s);
                    else if (s.endsWith(".java")) java.add(s);
                }
            }
        }
        // The Kotlin argfile lists the Java sources as well, so kotlinc can resolve Kotlin
        // references to Java classes while compiling only the .kt files.
        List<String> k = new ArrayList<>(List.of("-classpath", cp));
        k.addAll(kotlin);
        k.addAll(java);
        List<String> j = new ArrayList<>(List.of("-classpath", cp));
        j.addAll(java);
        // Files.write puts one argument per line, the argfile form both compilers read through @;
        // the output names are OUT_LIST plus .kotlin or .java.
        Files.write(Paths.get(args[1] + ".kotlin"), k);
        Files.write(Paths.get(args[1] + ".java"), j);
    }
}
