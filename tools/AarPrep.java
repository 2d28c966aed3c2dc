// Build helper run by exec-maven-plugin as a JDK single-file program: `java tools/AarPrep.java key=value ...`
// (Java 11+ source launcher; no compile step, no dependencies beyond the JDK).
//
// 1. Explodes every AAR (given in Maven resolution order by dependency:build-classpath) into work/<name>/,
//    and unzips its classes.jar and libs/*.jar into the main (or test) output directory, so javac/kotlinc
//    and surefire see the classes without any class path tricks.
// 2. Copies each AAR's res/ into work/<name>/res-aapt1/ with the fixes Debian's aapt (v1) needs for
//    resources that were built for aapt2 (<id> tags, <macro>, format= on android: attrs in styleables, ...).
// 3. Runs aapt once: R.java for the app package and every AAR package (+ extra own packages), and the
//    resources apk (resources.ap_) that Robolectric's binary resource mode loads.
// 4. Writes com/android/tools/test_config.properties into the test output directory.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

public class AarPrep {
  /**
   * Options parsed from the key=value arguments; a key given twice keeps its last value.
   */
  static Map<String, String> opt = new LinkedHashMap<>();

  /**
   * Required option: a key that was not passed stops the build before any work is done, while an
   * empty value is still accepted.
   */
  static String o(String k) {
    String v = opt.get(k);
    if (v == null) throw new IllegalArgumentException("missing option " + k + "=");
    return v;
  }

  /**
   * Splits a path-separator list into paths; an unset or blank option, or an unexpanded Maven
   * property such as "${x}", gives an empty list instead of a bogus path.
   */
  static List<Path> pathList(String k) {
    String v = opt.getOrDefault(k, "").trim();
    if (v.isEmpty() || v.startsWith("${")) return List.of();
    return Arrays.stream(v.split(File.pathSeparator)).filter(s -> !s.isBlank()).map(Paths::get).collect(Collectors.toList());
  }

  public static void main(String[] args) throws Exception {
    for (String a : args) {
      // An argument without '=' gives index -1 and substring(0, -1) throws, so every argument
      // needs a key; only the first '=' splits, e.g. "res=a=b" maps res to "a=b".
      int i = a.indexOf('=');
      opt.put(a.substring(0, i), a.substring(i + 1));
    }
    Path work = Paths.get(o("work"));
    Path classes = Paths.get(o("classes"));
    Path testClasses = Paths.get(o("testClasses"));
    Files.createDirectories(work);
    Files.createDirectories(classes);
    Files.createDirectories(testClasses);

    // Must run before the AAR loop, because sanitizeRes and fixXmlFile read the frameworkAttrs and
    // frameworkSdk filled in here.
    loadFrameworkFacts(o("framework"), opt.getOrDefault("aapt", "aapt"));
    List<String> resDirs = new ArrayList<>();
    List<String> packages = new ArrayList<>();
    List<Path> assetDirs = new ArrayList<>();
    for (Path aar : pathList("mainAars")) {
      Path dir = explode(aar, work, classes);
      Path res = dir.resolve("res");
      // Only main AARs contribute resources, assets and packages; a res folder that holds only
      // empty subfolders is skipped, so aapt is never given an empty -S.
      if (Files.isDirectory(res) && hasFiles(res)) resDirs.add(sanitizeRes(res, dir.resolve("res-aapt1")).toString());
      if (Files.isDirectory(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets"));
      String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
      // Duplicates are dropped so --extra-packages lists each package once, in first-seen order.
      if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
    }
    // Test AARs only give classes; their resources never reach aapt.
    for (Path aar : pathList("testAars")) explode(aar, work, testClasses);
    if (!compatAttrs.isEmpty()) { // android:X attrs unknown to the -I framework, renamed to local android_X
      Path compat = work.resolve("_aapt1-compat/res/values");
      Files.createDirectories(compat);
      // Each renamed attr collected by fixValues gets one local declaration with a broad format so
      // that references to it resolve; the TreeSet sorts and removes duplicates, so the file is
      // the same from run to run.
      StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
      for (String a : new TreeSet<>(compatAttrs)) sb.append("  <attr name=\"").append(a)
          .append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n");
      Files.writeString(compat.resolve("attrs.xml"), sb.append("</resources>\n").toString());
      // The -S folder must be the res root, the parent of values, not values itself.
      resDirs.add(compat.getParent().toString());
    }
    // Splits on ':' or ','; blank pieces from an unset option or trailing separators are skipped.
    for (String p : opt.getOrDefault("extraPackages", "").split("[:,]")) {
      if (!p.isBlank() && !packages.contains(p.trim())) packages.add(p.trim());
    }
    // packages whose R.java stands in the sources with fixed ids: no generated twin
    for (String p : opt.getOrDefault("ownR", "").split("[:,]")) packages.remove(p.trim());

    // aapt
    Path gen = Paths.get(o("gen"));
    Path apk = Paths.get(o("apk"));
    // Wiped first so R.java files of packages that are no longer present do not linger.
    deleteTree(gen);
    Files.createDirectories(gen);
    Files.createDirectories(apk.getParent());
    // -m makes aapt write each R.java into package folders under the -J directory.
    List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors",
        "-M", o("manifest"), "-I", o("framework"), "-J", gen.toString(), "-F", apk.toString()));
    if (opt.containsKey("minSdk")) cmd.addAll(List.of("--min-sdk-version", opt.get("minSdk")));
    // The app's res goes ahead of every AAR folder, and aapt v1 takes the first match from left to
    // right, so the app's resources win.
    cmd.addAll(List.of("-S", o("res")));
    for (String r : resDirs) cmd.addAll(List.of("-S", r));
    // aapt v1 takes one -A: merge the app's assets and the AARs' assets into one folder
    Path assets = Paths.get(opt.getOrDefault("assets", "src/main/assets"));
    // App assets go in at index 0 so they take precedence over every AAR's assets.
    if (Files.isDirectory(assets)) assetDirs.add(0, assets);
    if (!assetDirs.isEmpty()) {
      Path merged = work.resolve("merged-assets");
      // Cleared first so an asset removed from its source does not survive from an earlier run.
      deleteTree(merged);
      // Copies last to first with REPLACE_EXISTING, so earlier folders overwrite later ones: with
      // [app, aarA, aarB], a file present in all three ends up as the app's copy.
      for (int i = assetDirs.size() - 1; i >= 0; i--) copyTree(assetDirs.get(i), merged); // first one wins
      cmd.addAll(List.of("-A", merged.toString()));
    }
    if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
    // Saves the command so aapt can be rerun by hand; arguments are joined with plain spaces and
    // not quoted.
    Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    System.out.println("[AarPrep] " + pathList("mainAars").size() + " main AARs, " + pathList("testAars").size()
        + " test AARs, " + resDirs.size() + " res folders; aapt command in " + work.resolve("aapt-command.txt"));
    // inheritIO sends aapt's output to the build log; a non-zero exit below fails the build and
    // reports the command.
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc + ": " + String.join(" ", cmd));

    // Robolectric build-system API (read by org.robolectric.internal.DefaultManifestFactory in 4.18.1)
    if (opt.containsKey("testConfig")) {
      Path tc = Paths.get(o("testConfig"));
      Files.createDirectories(tc.getParent());
      // Absolute paths, so the properties do not depend on the directory the tests run in.
      String props = "android_merged_manifest=" + Paths.get(o("manifest")).toAbsolutePath() + "\n"
          + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
          + "android_custom_package=" + o("package") + "\n";
      Files.writeString(tc, props);
    }
  }

  /**
   * True if any regular file exists anywhere below d.
   */
  static boolean hasFiles(Path d) throws IOException {
    try (Stream<Path> s = Files.walk(d)) {
      return s.anyMatch(Files::isRegularFile);
    }
  }

  /** Unzips the AAR into work/<name>/ (once per AAR file) and its classes.jar + libs/*.jar into classesDir. */
  static Path explode(Path aar, Path work, Path classesDir) throws IOException {
    // The folder is named after the AAR file without .aar, e.g. core-1.9.0.aar unpacks into
    // work/core-1.9.0/.
    String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
    Path dir = work.resolve(name);
    Path stamp = dir.resolve(".exploded");
    // Re-unzips unless the stamp is at least as new as the AAR; a missing stamp, on a first run or
    // after an interrupted unzip, always re-unzips.
    boolean fresh = !(Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0);
    if (fresh) {
      deleteTree(dir);
      unzip(aar, dir, e -> true);
      // The stamp is written only after the unzip succeeds, so a failed unzip leaves no stamp and
      // the next run starts over.
      Files.writeString(stamp, aar.toString());
    }
    // classes go into the output folder every time (it may have been cleaned separately)
    List<Path> jars = new ArrayList<>();
    if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
    if (Files.isDirectory(dir.resolve("libs"))) {
      try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
        // Sorted for a stable order; because classes.jar comes first and files are replaced, a
        // libs jar overwrites any same-named class from classes.jar or from an earlier libs jar.
        s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
      }
    }
    // Everything under META-INF is skipped except Kotlin module files and services entries, which
    // the Kotlin compiler and ServiceLoader read from the class path.
    for (Path jar : jars) unzip(jar, classesDir, e -> !e.startsWith("META-INF/") || e.endsWith(".kotlin_module") || e.startsWith("META-INF/services/"));
    return dir;
  }

  interface EntryFilter { boolean accept(String entryName); }

  static void unzip(Path zip, Path dest, EntryFilter filter) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.isDirectory() || !filter.accept(e.getName())) continue;
        // Normalizing and then checking the prefix rejects entries such as "../x" that would land
        // outside dest.
        Path out = dest.resolve(e.getName()).normalize();
        if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
        Files.createDirectories(out.getParent());
        // Copies only the current entry's bytes, because the ZipInputStream stops at the entry's
        // end.
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static String manifestPackage(Path manifest) throws IOException {
    if (!Files.exists(manifest)) return null;
    // A regex over the raw text rather than an XML parse: the first package="..." wins, and a
    // manifest without one gives null.
    Matcher m = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  // ---- resource fixes for aapt v1 ----------------------------------------------------------------

  static final Set<String> frameworkAttrs = new HashSet<>();
  /**
   * Kept when aapt's badging output has no sdkVersion line.
   */
  static int frameworkSdk = 29;
  /**
   * compatAttrs gathers renamed attrs from all AARs for the shared compat file; currentCompat
   * holds only those of the res folder being sanitized, for that folder's stamp.
   */
  static final Set<String> compatAttrs = new HashSet<>();
  static final Set<String> currentCompat = new HashSet<>();
  /**
   * Matches a version qualifier at the end of a folder name, e.g. values-v31 gives 31.
   */
  static final Pattern QUALIFIER_V = Pattern.compile("-v(\\d+)$");
  /**
   * The match includes the leading whitespace, so removing an attribute leaves no doubled spaces
   * behind.
   */
  static final Pattern ANDROID_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)\\s*=\\s*\"[^\"]*\"");

  /** Public attrs and API level of the framework apk given to aapt -I. */
  static void loadFrameworkFacts(String framework, String aapt) throws Exception {
    // Merging stderr into stdout leaves a single pipe to drain, so aapt cannot stall on a full
    // error pipe.
    Process p = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
    Pattern attr = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+): flags=0x40000000");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String l; (l = r.readLine()) != null; ) {
        Matcher m = attr.matcher(l);
        if (m.find()) frameworkAttrs.add(m.group(1));
      }
    }
    // Output is read to the end before waiting, so the process never blocks on a full pipe.
    p.waitFor();
    p = new ProcessBuilder(aapt, "dump", "badging", framework).redirectErrorStream(true).start();
    String badging = new String(p.getInputStream().readAllBytes());
    p.waitFor();
    Matcher m = Pattern.compile("sdkVersion:'(\\d+)'").matcher(badging);
    // Without a match, frameworkSdk keeps its default.
    if (m.find()) frameworkSdk = Integer.parseInt(m.group(1));
  }

  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  static Path sanitizeRes(Path res, Path out) throws Exception {
    // e.g. out work/x/res-aapt1 gives the stamp work/x/res-aapt1.done; it sits inside the AAR
    // folder, so a re-explode deletes it and forces a fresh sanitize.
    Path stamp = out.resolveSibling(out.getFileName() + ".done"); // holds the compat attrs it introduced
    if (Files.exists(stamp)) {
      // Already sanitized: only its compat attrs are restored, so the shared attrs.xml still
      // declares them.
      for (String a : Files.readAllLines(stamp)) if (!a.isBlank()) compatAttrs.add(a);
      return out;
    }
    // Cleared on each call so the stamp lists only this folder's renames.
    currentCompat.clear();
    deleteTree(out);
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    DocumentBuilder db = dbf.newDocumentBuilder();
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) {
      // Sorted so processing, and the winner among duplicate macros, is the same on every run.
      files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
    }
    // pass 1: collect <macro> definitions (aapt2 only) from values*/ files
    Map<String, String> macros = new HashMap<>();
    for (Path f : files) {
      if (!isValues(res, f)) continue;
      Document d = db.parse(f.toFile());
      NodeList l = d.getElementsByTagName("macro");
      for (int i = 0; i < l.getLength(); i++) {
        Element m = (Element) l.item(i);
        // A later definition of the same name overwrites an earlier one.
        macros.put(m.getAttribute("name"), m.getTextContent().trim());
      }
    }
    // Five rounds resolve chains of macros up to five levels deep; deeper or circular references
    // stay as @macro/ text.
    for (int round = 0; round < 5; round++) { // macros may refer to macros
      for (Map.Entry<String, String> e : macros.entrySet()) e.setValue(expandMacros(e.getValue(), macros));
    }
    for (Path f : files) {
      // The first path segment is the resource folder, e.g. layout-v21 for layout-v21/a.xml.
      String folder = res.relativize(f).getName(0).toString();
      Matcher qv = QUALIFIER_V.matcher(folder);
      // e.g. with frameworkSdk 29, files under values-v31/ are left out while values-v28/ stays.
      if (qv.find() && Integer.parseInt(qv.group(1)) > frameworkSdk) continue; // needs a newer framework than -I
      Path target = out.resolve(res.relativize(f).toString());
      Files.createDirectories(target.getParent());
      String fn = f.getFileName().toString();
      if (isValues(res, f)) {
        Document d = db.parse(f.toFile());
        // Unchanged files are copied byte for byte, which keeps their formatting; only edited ones
        // are serialized again.
        boolean changed = fixValues(d, macros);
        if (changed) {
          Transformer t = TransformerFactory.newInstance().newTransformer();
          t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
          t.transform(new DOMSource(d), new StreamResult(target.toFile()));
        } else {
          Files.copy(f, target);
        }
      } else if (fn.endsWith(".xml")) {
        // Other XML is handled as text: macros are expanded first, then the attribute and id fixes
        // are applied.
        Files.writeString(target, fixXmlFile(expandMacros(Files.readString(f), macros)));
      } else {
        // Non-XML files, such as images, are copied as they are.
        Files.copy(f, target);
      }
    }
    // Written only after every file has been processed, so an interrupted run redoes the whole
    // folder.
    Files.writeString(stamp, String.join("\n", new TreeSet<>(currentCompat)) + "\n");
    return out;
  }

  /** Layouts, drawables, colors...: drop android: attributes the -I framework lacks; @id/x -> @+id/x. */
  static String fixXmlFile(String s) {
    // Known attributes are written back unchanged, quoted so that $ and \ in values stay literal;
    // unknown ones are removed along with their leading whitespace.
    Matcher m = ANDROID_ATTR.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) m.appendReplacement(sb, frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
    m.appendTail(sb);
    // aapt v1 resolves @id/x only if x was already created; @+id/x is accepted everywhere
    return sb.toString().replace("\"@id/", "\"@+id/");
  }

  static boolean isValues(Path res, Path f) {
    // True only for .xml files whose first folder below res starts with values, e.g.
    // values-night/colors.xml.
    return res.relativize(f).getName(0).toString().startsWith("values") && f.toString().endsWith(".xml");
  }

  static String expandMacros(String s, Map<String, String> macros) {
    // Fast path that returns the input untouched when there is nothing to expand.
    if (macros.isEmpty() || !s.contains("@macro/")) return s;
    Matcher m = MACRO_REF.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String v = macros.get(m.group(1));
      // An unknown macro name is left as written; quoteReplacement keeps $ and \ in a value
      // literal.
      m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  static boolean fixValues(Document d, Map<String, String> macros) {
    boolean changed = false;
    Element root = d.getDocumentElement();
    List<Element> all = new ArrayList<>();
    // Copied into a list first, because getElementsByTagName returns a live list that would shift
    // as elements are removed or replaced below.
    NodeList nl = root.getElementsByTagName("*");
    for (int i = 0; i < nl.getLength(); i++) all.add((Element) nl.item(i));
    // Branches are exclusive and checked in order: an android: attr inside declare-styleable that
    // has a format or children only loses those, even if the framework lacks it, and the rename
    // below applies only to bare ones.
    for (Element e : all) {
      String tag = e.getTagName();
      if (tag.equals("macro")) { // aapt2-only; expanded where referenced
        e.getParentNode().removeChild(e);
        changed = true;
      } else if (tag.equals("id") && e.getParentNode() == root) { // <id name="x"/> -> <item type="id" name="x"/>
        Element item = d.createElement("item");
        item.setAttribute("type", "id");
        item.setAttribute("name", e.getAttribute("name"));
        root.replaceChild(item, e);
        changed = true;
      } else if (tag.equals("attr") && e.getAttribute("name").startsWith("android:")
          && e.getParentNode() instanceof Element && ((Element) e.getParentNode()).getTagName().equals("declare-styleable")
          && (e.hasAttribute("format") || e.hasChildNodes())) {
        // an android: attr inside a styleable may only be referenced, not (re)defined
        e.removeAttribute("format");
        while (e.getFirstChild() != null) e.removeChild(e.getFirstChild());
        changed = true;
      } else if (tag.equals("attr") && e.getAttribute("name").startsWith("android:")
          && !frameworkAttrs.contains(e.getAttribute("name").substring(8))) {
        // e.g. android:lStar (API 31) in a styleable: keep the R.styleable field name (X_android_lStar)
        String local = "android_" + e.getAttribute("name").substring(8);
        // Recorded so the compat attrs.xml declares the local name; without it aapt could not
        // resolve the styleable's reference.
        compatAttrs.add(local);
        currentCompat.add(local);
        e.setAttribute("name", local);
        changed = true;
      } else if (tag.equals("item") && e.getAttribute("name").startsWith("android:")
          && !frameworkAttrs.contains(e.getAttribute("name").substring(8))
          && e.getParentNode() instanceof Element && ((Element) e.getParentNode()).getTagName().equals("style")) {
        e.getParentNode().removeChild(e); // style item for an attr the -I framework lacks
        changed = true;
      } else if (tag.equals("dimen") && e.getParentNode() == root && e.getTextContent().trim().endsWith("%")) {
        // aapt2 accepts a fraction in <dimen>; aapt v1 wants <item type="dimen" format="fraction">
        Element item = d.createElement("item");
        // e.g. <dimen name="x">50%</dimen> becomes <item type="dimen" name="x"
        // format="fraction">50%</item>.
        item.setAttribute("type", "dimen");
        item.setAttribute("name", e.getAttribute("name"));
        item.setAttribute("format", "fraction");
        item.setTextContent(e.getTextContent().trim());
        root.replaceChild(item, e);
        changed = true;
      } else if (tag.equals("overlayable") || tag.equals("staging-public-group") || tag.equals("staging-public-group-final")) {
        // These aapt2-only tags are dropped together with all of their contents.
        e.getParentNode().removeChild(e);
        changed = true;
      }
    }
    // text and attribute values that use @macro/
    if (!macros.isEmpty()) {
      for (Element e : all) {
        // Skips elements detached above; descendants of a removed element still have a parent and
        // are still scanned.
        if (e.getParentNode() == null) continue;
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
          // Only each element's direct text children are rewritten; nested text is reached through
          // its own element in the list.
          if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().contains("@macro/")) {
            c.setNodeValue(expandMacros(c.getNodeValue(), macros));
            changed = true;
          }
        }
      }
    }
    // True tells sanitizeRes to write out the edited DOM instead of copying the file.
    return changed;
  }

  // ---- file helpers --------------------------------------------------------------------------------

  static void deleteTree(Path p) throws IOException {
    // A missing path is a no-op.
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order puts children before their parents, so each directory is already empty when
      // it is deleted.
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }

  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        // Rebuilds the relative path under to and overwrites existing files, which is what lets
        // the copy order in main decide precedence.
        Path t = to.resolve(from.relativize(f).toString());
        Files.createDirectories(t.getParent());
        Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
