/*
 * Each archive in a source folder is opened, and its inner jars are read as streams inside it
 * without being written to disk first. Their entries are streamed into the target folder. When two
 * jars hold the same path, the one unpacked later overwrites the earlier file, and Files.list
 * gives no fixed order.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper: Maven puts no AAR on a class path, so this copies the classes of each AAR's
 * classes.jar and libs/*.jar into a classes folder. Arguments come in pairs: AAR folder, target.
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        // A trailing odd argument has no partner and is skipped, so with the arguments a b c only
        // the pair a, b is processed.
        for (int i = 0; i + 1 < args.length; i += 2) {
            Path aars = Path.of(args[i]);
            Path target = Path.of(args[i + 1]);
            // The target is created before the source is checked, so a missing AAR folder still
            // leaves an empty target folder.
            Files.createDirectories(target);
            if (!Files.isDirectory(aars)) continue;
            try (Stream<Path> files = Files.list(aars)) {
                for (Path aar : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".aar"))::iterator) {
                    try (ZipFile zip = new ZipFile(aar.toFile())) {
                        for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                            String name = entry.getName();
                            if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                                try (InputStream in = zip.getInputStream(entry)) {
                                    unpackJar(in, target);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static void unpackJar(InputStream jar, Path target) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            String name = entry.getName();
            if (entry.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.endsWith("module-info.class")) continue;
            Path out = target.resolve(name).normalize();
            // After normalize, an entry name that climbs out with .. resolves outside target and
            // is skipped.
            if (!out.startsWith(target)) continue;
            Files.createDirectories(out.getParent());
            // Files.copy stops at the end of the current entry, because ZipInputStream reports end
            // of stream at each entry boundary until getNextEntry is called.
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
