package ralrelor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TranslationTest {

    @TempDir
    Path dir;

    static final String COUNTER = """
            A counter of the users who pressed a button.
            \\begin{zed}
            [USER]
            \\end{zed}
            \\begin{axdef}
            limit : \\nat
            \\where
            limit = 5
            \\end{axdef}
            \\begin{schema}{Counter}
            value : \\nat \\\\
            users : \\power USER
            \\where
            value < limit
            \\end{schema}
            \\begin{schema}{\\Delta Counter}
            Counter \\\\ Counter'
            \\end{schema}
            \\begin{schema}{Init}
            Counter'
            \\where
            value' = 0 \\\\
            users' = \\emptyset
            \\end{schema}
            \\begin{schema}{Press}
            \\Delta Counter \\\\
            u? : USER
            \\where
            value' = value + 1 \\\\
            users' = users \\cup \\{u?\\}
            \\end{schema}
            \\begin{schema}{Reset}
            \\Delta Counter
            \\where
            value' = 0 \\\\
            users' = users
            \\end{schema}
            \\begin{schema}{Query}
            \\Xi Counter \\\\
            v! : \\nat
            \\where
            v! = value
            \\end{schema}
            """;

    @Test
    void translatesASpecificationIntoSALBesideIt() throws Exception {
        String sal = ZFiles.translate(dir, "counter.tex", COUNTER, 3);
        assertTrue(sal.startsWith("counter : CONTEXT =\nBEGIN"), sal);
        assertTrue(sal.contains("USER : TYPE = {USER__1, USER__2, USER__3};"), sal);
        assertTrue(sal.contains("limit : NAT = 5;"), sal);
        assertTrue(sal.contains("LOCAL value : NAT"), sal);
        assertTrue(sal.contains("INPUT u? : USER"), sal);
        assertTrue(sal.contains("OUTPUT v_ : NAT"), sal);
        assertTrue(sal.contains("invariant__ = (value < limit)"), sal);
        assertTrue(sal.contains("%%% Delta__Counter not exported"), sal);
        assertTrue(sal.matches("(?s).*INITIALIZATION\\s+\\[\\s+value = 0 AND\\s+users = set \\{USER;\\} ! empty AND\\s+v_ = 5\\s+-->\\s+\\].*"), sal);
        assertTrue(sal.contains("Press :\n            value' = value + 1 AND"), sal);
        assertTrue(sal.contains("Reset :\n            value' = 0 AND\n            users' = users AND"), sal);
        assertTrue(sal.contains("v_' = value AND\n            value' = value AND users' = users AND\n            invariant__'"), sal);
        assertTrue(sal.contains("[]\n        ELSE -->\n      ]\n  END;\nEND"), sal);
        assertTrue(Files.exists(dir.resolve("set.sal")));
        assertFalse(Files.exists(dir.resolve("countererror.tex")));
    }

    @Test
    void givenSetsHaveTheDefaultCardinalityChosen() throws Exception {
        String sal = ZFiles.translate(dir, "given.tex", """
                \\begin{zed} [X] \\end{zed}
                \\begin{schema}{S} x : X \\end{schema}
                """, 4);
        assertTrue(sal.contains("X : TYPE = {X__1, X__2, X__3, X__4};"), sal);
    }

    @Test
    void theNumbersInSALCoverTheNumbersOfTheSpecification() throws Exception {
        String sal = ZFiles.translate(dir, "numbers.tex", """
                \\begin{zed} Small == 2 \\upto 4 \\end{zed}
                \\begin{schema}{S} n : \\num \\\\ s : Small \\end{schema}
                \\begin{schema}{Op} \\Delta S \\where n' = n - 12 \\\\ s' = s \\end{schema}
                """, 3);
        assertTrue(sal.contains("INT : TYPE = [0..12];"), sal);
        assertTrue(sal.contains("Small : TYPE = [2..4];"), sal);
    }

    @Test
    void anOperationWithoutAPredicateStillTestsTheInvariant() throws Exception {
        String sal = ZFiles.translate(dir, "skip.tex", """
                \\begin{schema}{S} n : \\nat \\where n \\neq 3 \\end{schema}
                \\begin{schema}{Skip} \\Xi S \\end{schema}
                """, 3);
        assertTrue(sal.matches("(?s).*Skip :\\s+TRUE AND\\s+n' = n AND\\s+invariant__'.*"), sal);
    }

    @Test
    void selectingFromATupleTakesTheElementCountedFromOne() throws Exception {
        String sal = ZFiles.translate(dir, "tuple.tex", """
                \\begin{schema}{S} m, n : \\nat \\end{schema}
                \\begin{schema}{Op} \\Delta S \\where m' = (n, m).1 \\\\ n' = n \\end{schema}
                """, 3);
        assertTrue(sal.contains("m' = n AND"), sal);
    }
}
