/*
 * Checks that reading a faulty Z specification throws a ZException whose message says what the
 * parser expected. One case also checks the error file that is written beside the source.
 */
package ralrelor;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InputMistakeTest {

    @TempDir
    Path dir;

    /**
     * Writes the text as wrong.tex in the temporary folder and reads it with a default given-set
     * size of 3 and no earlier specification. It fails unless reading throws, and returns the
     * exception so its message can be checked.
     */
    private ZException readingFails(String text) throws Exception {
        Specification s = new Specification(ZFiles.write(dir, "wrong.tex", text), 3, null);
        return assertThrows(ZException.class, s::readInZedSpec);
    }

    @Test
    void aMistakeLeavesTheErrorFileWithTheSourceUpToItMarkedAndTheMessage() throws Exception {
        ZException e = readingFails("\\begin{schema}{S}\nx : \\nat\n\\where\nx \\leq y + 1\n\\end{schema}\n");
        assertTrue(e.getMessage().endsWith("This should have been an expression not new identifier"), e.getMessage());
        // The error file name is the source name with "error" added (wrong.tex gives
        // wrongerror.tex). The source is cut just after the offending y, so "+ 1" is missing. The
        // caret line has seven spaces, which puts the caret under y at column 7 of "x \leq y".
        assertTrue(ZFiles.read(dir, "wrongerror.tex").endsWith(
                "\\where\nx \\leq y\n       ^\nThis should have been an expression not new identifier\n"),
                ZFiles.read(dir, "wrongerror.tex"));
    }

    @Test
    void aConstructOfAnotherVersionGivesItsDoesNotSupportMessage() throws Exception {
        ZException e = readingFails("\\begin{schema}{S}\ns : \\seq \\nat\n\\end{schema}\n");
        assertTrue(e.getMessage().contains("The released version (1.13) of the Z to SAL parser does not support sequences"),
                e.getMessage());
    }

    @Test
    void anOperationMustDeclareItsVariablesBeforeItsPredicate() throws Exception {
        // The line after \Delta S has no \where before it, so the message lists what may follow a
        // declaration.
        ZException e = readingFails("\\begin{schema}{S} x : \\nat \\end{schema}\n"
                + "\\begin{schema}{Op}\n\\Delta S\nx' = x \\end{schema}\n");
        assertTrue(e.getMessage().endsWith("This should have been line break, ;, \\where or \\end{schema}"), e.getMessage());
    }
}
