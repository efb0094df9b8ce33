/*
 * Translates small Z specifications into SAL and checks chosen parts of the text. The parts
 * checked are given-set values, constants, variable kinds, the invariant, the initialisation, each
 * operation's transition, and arithmetic and set simplification. Most tests call ZFiles.translate
 * with a default given-set size, and several collapse white space so that a single contains call
 * can match. Two helpers add a fixed preamble to the text each test passes in. One helper adds a
 * free type and state variables. The other adds an axiomatic definition, and returns a
 * SALException's message in place of SAL so that results and refusals can be compared the same
 * way.
 */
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

    /**
     * The first line is plain text outside any Z environment. The axiom fixes limit at 5 and the
     * state invariant keeps value below it.
     */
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
        // Uses a default given-set size of 3 and returns the text of counter.sal.
        String sal = ZFiles.translate(dir, "counter.tex", COUNTER, 3);
        assertTrue(sal.startsWith("counter : CONTEXT =\nBEGIN"), sal);
        // The given set USER, with nothing naming its values, gets three numbered values.
        assertTrue(sal.contains("USER : TYPE = {USER__1, USER__2, USER__3};"), sal);
        assertTrue(sal.contains("limit : NAT = 5;"), sal);
        assertTrue(sal.contains("LOCAL value : NAT"), sal);
        assertTrue(sal.contains("INPUT u? : USER"), sal);
        // The output v! is declared as v_.
        assertTrue(sal.contains("OUTPUT v_ : NAT"), sal);
        assertTrue(sal.contains("invariant__ = (value < limit)"), sal);
        // The explicit \Delta Counter schema is listed as not exported.
        assertTrue(sal.contains("%%% Delta__Counter not exported"), sal);
        // The initialisation sets both state variables and gives v_ the value 5.
        assertTrue(sal.matches("(?s).*INITIALIZATION\\s+\\[\\s+value = 0 AND\\s+users = set \\{USER;\\} ! empty AND\\s+v_ = 5\\s+-->\\s+\\].*"), sal);
        assertTrue(sal.contains("Press :\n            value' = value + 1 AND"), sal);
        assertTrue(sal.contains("Reset :\n            value' = 0 AND\n            users' = users AND"), sal);
        // Query declares \Xi Counter, so its transition keeps every state variable equal and then
        // tests the invariant on the after state.
        assertTrue(sal.contains("v_' = value AND\n            value' = value AND users' = users AND\n            invariant__'"), sal);
        // The transition ends with an ELSE branch that has an empty body.
        assertTrue(sal.contains("[]\n        ELSE -->\n      ]\n  END;\nEND"), sal);
        assertTrue(Files.exists(dir.resolve("set.sal")));
        // A successful read writes no error file.
        assertFalse(Files.exists(dir.resolve("countererror.tex")));
    }

    @Test
    void givenSetsHaveTheDefaultCardinalityChosen() throws Exception {
        // A default size of 4 gives X four numbered values.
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
        // Skip has no predicate, so its transition starts with TRUE before the equalities and the
        // invariant.
        String sal = ZFiles.translate(dir, "skip.tex", """
                \\begin{schema}{S} n : \\nat \\where n \\neq 3 \\end{schema}
                \\begin{schema}{Skip} \\Xi S \\end{schema}
                """, 3);
        assertTrue(sal.matches("(?s).*Skip :\\s+TRUE AND\\s+n' = n AND\\s+invariant__'.*"), sal);
    }

    @Test
    void selectingFromATupleTakesTheElementCountedFromOne() throws Exception {
        // Selecting .1 from (n, m) gives n, so m' = n.
        String sal = ZFiles.translate(dir, "tuple.tex", """
                \\begin{schema}{S} m, n : \\nat \\end{schema}
                \\begin{schema}{Op} \\Delta S \\where m' = (n, m).1 \\\\ n' = n \\end{schema}
                """, 3);
        assertTrue(sal.contains("m' = n AND"), sal);
    }

    /**
     * Declares a three-constant free type and state variables of each kind for the operation
     * tests.
     */
    static final String CHOICES = """
            \\begin{zed} C ::= a | b | c \\end{zed}
            \\begin{schema}{S} n, m : \\num \\\\ s, t : \\power C \\\\ x : C \\end{schema}
            """;

    /** Translates CHOICES followed by <B>operations</B>, with the white space of the SAL made single spaces */
    private String withChoices(String operations) throws Exception {
        // Collapsing white space lets the asserted transitions be written on one line.
        return ZFiles.translate(dir, "choices.tex", CHOICES + operations, 3).replaceAll("\\s+", " ");
    }

    @Test
    void arithmeticIsLeftAssociativeAndKeepsItsBrackets() throws Exception {
        // 10 - 3 + 2 is folded left to right: (10 - 3) + 2 = 9. Grouping to the right would give
        // 10 - 5 = 5. The bracket around m + 1 stays because the subtraction comes first.
        String sal = withChoices("""
                \\begin{schema}{Sum} \\Delta S \\where n' = 10 - 3 + 2 \\\\ m' = n - (m + 1) \\\\ s' = s \\\\ t' = t \\\\ x' = x \\end{schema}
                \\begin{schema}{Neg} \\Delta S \\where n' = n \\\\ m' = m + -(n - 2) \\\\ s' = s \\\\ t' = t \\\\ x' = x \\end{schema}
                """);
        assertTrue(sal.contains("Sum : n' = 9 AND m' = n - (m + 1) AND"), sal);
        // The negation is moved inside its bracket, so -(n - 2) becomes (- n + 2).
        assertTrue(sal.contains("Neg : n' = n AND m' = m + (- n + 2) AND"), sal);
    }

    @Test
    void aUniversalQuantificationImpliesTheMembershipOfItsVariable() throws Exception {
        String sal = withChoices("""
                \\begin{schema}{All} \\Delta S \\where \\forall i : 1 \\upto 3 \\spot n > i \\\\
                n' = 9 \\\\ m' = m \\\\ s' = s \\\\ t' = t \\\\ x' = x \\end{schema}
                """);
        assertTrue(sal.contains("(FORALL (q__1 : NZNAT) : (q__1 = 1 OR q__1 = 2 OR q__1 = 3) => n > q__1) AND"), sal);
    }

    @Test
    void theLeftOperandOfASubsetComparisonIsTheSubset() throws Exception {
        // {a} ⊆ {a, b} does not appear in the transition. {a, x} ⊆ {a, b} becomes the test that x
        // is a or b, and s ⊆ t becomes subset?.
        String sal = withChoices("""
                \\begin{schema}{Sub} \\Delta S \\where \\{a\\} \\subseteq \\{a, b\\} \\\\ \\{a, x\\} \\subseteq \\{a, b\\} \\\\
                s \\subseteq t \\\\ n' = n \\\\ m' = m \\\\ s' = s \\\\ t' = t \\\\ x' = x \\end{schema}
                """);
        assertTrue(sal.contains("Sub : (x = a OR x = b) AND set {C;} ! subset?(s, t) AND n' = n AND"), sal);
    }

    @Test
    void equalConstantsAreEqual() throws Exception {
        // limit ≤ 5 compares a constant fixed at 5, and the comprehension's predicate 1 = 1
        // compares two equal numbers. The test checks that s' = s is the last term before the
        // arrow.
        String sal = ZFiles.translate(dir, "equal.tex", """
                \\begin{zed} C ::= a | b | c \\end{zed}
                \\begin{axdef} limit : \\nat \\where limit = 5 \\end{axdef}
                \\begin{schema}{S} s : \\power C \\where limit \\leq 5 \\end{schema}
                \\begin{schema}{Op} \\Delta S \\where s' = \\{y : s | 1 = 1\\} \\end{schema}
                """, 3);
        assertTrue(sal.matches("(?s).*s' = s\\s+-->.*"), sal);
    }

    /** Translates a specification whose axiomatic definition is <B>axdef</B>, giving the SAL or the message */
    private String withGlobals(String axdef) throws Exception {
        // The free type and the state schema are fixed, and only the axiomatic definition changes
        // from case to case.
        try {
            return ZFiles.translate(dir, "globals.tex", "\\begin{zed} C ::= a | b | c \\end{zed}\n\\begin{axdef} "
                    + axdef + " \\end{axdef}\n\\begin{schema}{S} v : 0 \\upto 7 \\end{schema}\n", 3);
        } catch (SALException e) {
            // Returning the message lets each case compare either SAL text or a refusal with
            // contains.
            return e.getMessage();
        }
    }

    @Test
    void eachAxiomNarrowsItsGlobalVariableOrReportsThatItCannot() throws Exception {
        // Each pair holds an axiom and text expected in the SAL or in the message. For example, n
        // ∈ {1, 3} with n ∉ {1, 5} leaves only 3. Also, n ∈ {1, 3, 5} with n > 3 leaves 5, and n <
        // 7 becomes the range [0..6]. The contradictory cases name the bound or the variable that
        // cannot be met.
        String[][] cases = {
            {"n : \\nat \\where n \\in \\{1, 3\\} \\\\ n \\notin \\{1, 5\\}", "n : NZNAT = 3;"},
            {"n : \\nat \\where n \\in \\{1, 3, 5\\} \\\\ n > 3", "n : NZNAT = 5;"},
            {"n : \\nat \\where n < 7", "LOCAL n : [0..6]"},
            {"n : \\nat \\where n > 3 \\\\ n \\in \\{1, 5, 7\\}", "invariant__ = (n = 5 OR n = 7)"},
            {"n : \\nat \\where n \\in \\{1, 3, 5\\} \\\\ n > 5", "n can't be lower than 5"},
            {"n : \\nat \\where n \\in \\{1, 3, 5\\} \\\\ n < 1", "n can't be higher than 1"},
            {"n : \\nat \\where n \\in \\{1, 3, 5\\} \\\\ n = 2", "an impossible restriction on n"},
            {"x : C \\where x \\in \\{a, b\\} \\\\ x = c", "an impossible restriction on x"}};
        // The message names the axiom that failed and what it produced.
        for (String[] c : cases) {
            String result = withGlobals(c[0]);
            assertTrue(result.contains(c[1]), c[0] + " gave " + result);
        }
    }

    @Test
    void restrictedTypesKeepToTheirValues() throws Exception {
        String sal = ZFiles.translate(dir, "restricted.tex", """
                \\begin{zed} C ::= a | b | c | d \\end{zed}
                \\begin{schema}{S} x : \\{a, b, c\\} \\\\ n : \\{0, 1, 4\\} \\end{schema}
                \\begin{schema}{Op} \\Xi S \\\\ w! : 1 \\upto 3 \\where w! = 1 \\end{schema}
                """, 3);
        assertTrue(sal.contains("Set__a__b__c : TYPE = {x : C | x /= d};"), sal);
        assertTrue(sal.contains("Set__0__1__4 : TYPE = {x : NAT | x /= 2 AND x /= 3};"), sal);
        assertTrue(sal.matches("(?s).*INITIALIZATION\\s+\\[\\s+w_ = 3\\s+-->.*"), sal);
    }
}
