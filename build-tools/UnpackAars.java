/*
 * Expands the Android library archives found in the directories named on the command line, then
 * rewrites a few resource declarations in their values XML. main handles each argument in turn. It
 * lists the directory, extracts each .aar into a folder named after the archive without its
 * four-character extension, and passes that folder's res tree to fixValues. Extraction and
 * rewriting both overwrite files in place, so a second run over the same directories extracts and
 * rewrites again.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.*;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks every *.aar in each directory given into a sibling folder named after it, and rewrites the
 * aapt2-only spellings in its values XML that Debian's aapt (v1) rejects. Maven has no "aar" unarchiver.
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        for (String arg : args) {
            Path dir = Paths.get(arg);
            // Arguments that are not directories are skipped without any error.
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> aars = Files.list(dir)) {
                // Files.list is not recursive, so only archives lying directly in the directory
                // are taken.
                for (Path aar : (Iterable<Path>) aars.filter(p -> p.toString().endsWith(".aar"))::iterator) {
                    String name = aar.getFileName().toString();
                    // Example: "foo-1.0.aar" extracts into the sibling folder "foo-1.0".
                    Path dest = dir.resolve(name.substring(0, name.length() - 4));
                    unzip(aar, dest);
                    fixValues(dest.resolve("res"));
                }
            }
        }
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (InputStream in = Files.newInputStream(zip); ZipInputStream zin = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                Path out = dest.resolve(e.getName()).normalize();
                // Directory entries are skipped because each file creates its own parent folders,
                // so archives without directory entries still extract.
                if (e.isDirectory()) continue;
                Files.createDirectories(out.getParent());
                // Files.copy reads only up to the end of the current entry, and REPLACE_EXISTING
                // lets a rerun overwrite an earlier extraction.
                Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void fixValues(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            // Only .xml files whose immediate folder starts with "values" are rewritten, for
            // example res/values-es/strings.xml and not res/layout files.
            for (Path f : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".xml")
                    && p.getParent().getFileName().toString().startsWith("values"))::iterator) {
                String xml = Files.readString(f);
                // An <id name="x"/> or empty <id name="x"></id> becomes <item type="id"
                // name="x"/>. The format attribute is dropped from an <attr> whose name starts
                // with android:, in either attribute order. Example: <attr format="string"
                // name="android:text"/> becomes <attr name="android:text"/>. A tag with any other
                // attribute between these two does not match.
                String fixed = xml
                    .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                    .replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
                // Files are written only when a pattern changed something.
                if (!fixed.equals(xml)) Files.writeString(f, fixed);
            }
        }
    }
}
