package ralrelor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Writes the Z files of a test and reads back what the translator wrote */
class ZFiles {

    static File write(Path dir, String name, String text) throws IOException {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    /** Reads a file, leaving out the line numbers that the SAL output has every ten lines */
    static String read(Path dir, String name) throws IOException {
        // Dropping the "%%" line numbers lets the assertions match text across them.
        return Files.readString(dir.resolve(name)).replaceAll(" *%%\\d+\n", "\n");
    }

    /** Reads and translates a file as the window does for "Translate Z into SAL" */
    static String translate(Path dir, String name, String text, int defaultLengthOfGiven) throws Exception {
        Specification s = new Specification(write(dir, name, text), defaultLengthOfGiven, null);
        s.readInZedSpec();
        s.translate();
        // The translation writes the SAL beside the Z file, under the same name with .sal.
        return read(dir, name.replace(".tex", ".sal"));
    }
}
