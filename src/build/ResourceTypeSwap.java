/*
 * Patches an aapt output archive in place, then the generated R sources. Each zip entry is read
 * whole, resources.arsc is altered inside its own byte array through a little-endian view, and
 * every entry is written to a sibling .tmp archive that replaces the original at the end. The
 * table is walked chunk by chunk: top-level chunks lead to the app's package chunk, where the
 * first two type-name offsets and the ids of type and type-spec chunks are exchanged. Last, every
 * .java file under the second argument has its 0x7f01 and 0x7f02 prefixes exchanged. Every swap is
 * its own inverse, so running the step twice undoes it.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build step run on what aapt writes: swaps resource types 0x01 and 0x02 of the app's package.
 * aapt always gives type 0x01 to attr, but ptp/Resources.java names the animations 0x7f01xxxx, so
 * public.xml declares them at 0x7f02xxxx and this step moves them, and the attrs to 0x7f02xxxx. No
 * resource value refers to an anim or an attr of the app, so in resources.arsc only the type chunks
 * and the type-name pool change; the R classes that aapt wrote for libraries get the new ids.
 * Usage: java ResourceTypeSwap.java resources.ap_ generated-R-source-directory
 */
public class ResourceTypeSwap {
    /**
     * Chunk type codes of the Android resource table format: string pool, package, type and type
     * spec. Every chunk starts with a 16-bit type, a 16-bit header size and a 32-bit total size.
     */
    private static final int STRING_POOL = 0x0001, PACKAGE = 0x0200, TYPE = 0x0201, TYPE_SPEC = 0x0202;

    public static void main(String[] args) throws IOException {
        Path apk = Paths.get(args[0]);
        // ZipFile keeps the archive open while it is read, so output goes to a separate file
        // beside it and is moved over the original only after both streams are closed.
        Path out = Paths.get(args[0] + ".tmp");
        try (ZipFile zip = new ZipFile(apk.toFile());
             ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(out))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // ByteBuffer.wrap shares this array, so the patch swapTypes makes is exactly what
                // gets written below.
                byte[] data = readAll(zip.getInputStream(entry));
                if (entry.getName().equals("resources.arsc"))
                    swapTypes(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                // A fresh entry carries over only name and method, because the old entry's
                // compressed size need not match the new compression.
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setMethod(entry.getMethod());
                // ZipOutputStream rejects a STORED entry unless its size, compressed size and CRC
                // are set before putNextEntry; deflated entries get these computed while they are
                // written.
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCompressedSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                zos.putNextEntry(copy);
                zos.write(data);
                zos.closeEntry();
            }
        }
        // Reached only after the try block has closed both streams, so the archive moved here is
        // complete.
        Files.move(out, apk, StandardCopyOption.REPLACE_EXISTING);

        // Closing the stream releases the directory handles that Files.walk keeps open.
        try (Stream<Path> sources = Files.walk(Paths.get(args[1]))) {
            for (Path source : (Iterable<Path>) sources.filter(p -> p.toString().endsWith(".java"))::iterator) {
                String text = new String(Files.readAllBytes(source), StandardCharsets.UTF_8);
                // Swaps the type byte of any literal with these prefixes, so 0x7f010003 becomes
                // 0x7f020003 and the reverse. Only lowercase hex is matched.
                Matcher id = Pattern.compile("0x7f0([12])").matcher(text);
                StringBuffer swapped = new StringBuffer();
                // The replacement strings hold no $ or backslash, so appendReplacement takes them
                // literally.
                while (id.find())
                    id.appendReplacement(swapped, id.group(1).equals("1") ? "0x7f02" : "0x7f01");
                id.appendTail(swapped);
                // Every file is written back, whether it matched or not.
                Files.write(source, swapped.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Visits only the table's direct children: each package chunk is handed to swapInPackage, and
     * everything else is stepped over.
     */
    private static void swapTypes(ByteBuffer arsc) {
        // The table header's own size, read at offset 2, is where its first child chunk begins.
        int pos = arsc.getShort(2) & 0xFFFF;
        while (pos < arsc.limit()) {
            int type = arsc.getShort(pos) & 0xFFFF;
            int size = arsc.getInt(pos + 4);
            // Package id 0x7f at offset 8 marks the app's package. Any other package keeps its
            // type ids.
            if (type == PACKAGE && arsc.getInt(pos + 8) == 0x7f)
                swapInPackage(arsc, pos, size);
            // A chunk's size covers its children, so this jumps straight to the next sibling.
            pos += size;
        }
    }

    private static void swapInPackage(ByteBuffer arsc, int pkg, int pkgSize) {
        // The type-name pool lists names by type id - 1: swap the offsets of entries 0 and 1.
        int pool = pkg + arsc.getInt(pkg + 268);
        // 268 is the 8-byte chunk header plus the 4-byte id plus the 256-byte UTF-16 name, which
        // lands on typeStrings, the pool's offset from the package start.
        if ((arsc.getShort(pool) & 0xFFFF) != STRING_POOL)
            throw new IllegalStateException("no type string pool");
        // The array of 32-bit offsets starts right after the pool header. Only these offsets move;
        // the string bytes stay where they are.
        int offsets = pool + (arsc.getShort(pool + 2) & 0xFFFF);
        int first = arsc.getInt(offsets);
        arsc.putInt(offsets, arsc.getInt(offsets + 4));
        arsc.putInt(offsets + 4, first);

        // Children begin after the package header. The two string pools come first and fail the
        // type test below.
        int pos = pkg + (arsc.getShort(pkg + 2) & 0xFFFF);
        while (pos < pkg + pkgSize) {
            int type = arsc.getShort(pos) & 0xFFFF;
            if (type == TYPE || type == TYPE_SPEC) {
                // Type and type-spec chunks both hold their id byte at offset 8. get returns it
                // signed, which makes no difference for ids 1 and 2.
                int id = arsc.get(pos + 8);
                // 3 - id maps 1 to 2 and 2 to 1. Every other id is left alone; id 3, for example,
                // stays 3.
                if (id == 1 || id == 2)
                    arsc.put(pos + 8, (byte) (3 - id));
            }
            pos += arsc.getInt(pos + 4);
        }
    }

    /**
     * Copies until read reports no more bytes, then closes the stream, so the caller must not use
     * it again.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; )
            buffer.write(chunk, 0, n);
        in.close();
        return buffer.toByteArray();
    }
}
