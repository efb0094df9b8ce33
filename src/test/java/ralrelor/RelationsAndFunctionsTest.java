/*
 * Translates Z specifications that use relations, functions and free types, and checks the SAL
 * they produce. For each operator, a test asserts the SAL call it becomes and the context that
 * call names. Several tests collapse white space to single spaces so that one contains call can
 * match text that spans lines. The first test checks every context call in the output against the
 * .sal file written for that context. One test instead expects reading to throw for a recursive
 * free type.
 */
package ralrelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RelationsAndFunctionsTest {

    @TempDir
    Path dir;

    /**
     * The library state combines a partial function, a relation, a free type whose constructor
     * held carries a READER, and a set of books. Its operations use domain, override, domain
     * anti-restriction, range restriction, application, transitive closure, relational image and
     * inverse.
     */
    static final String LIBRARY = """
            \\begin{zed}
            [BOOK, READER]
            \\end{zed}
            \\begin{zed}
            STATUS ::= free | held \\ldata READER \\rdata
            \\end{zed}
            \\begin{schema}{Library}
            onLoan : BOOK \\pfun READER \\\\
            knows : READER \\rel READER \\\\
            status : STATUS \\\\
            stock : \\power BOOK
            \\where
            \\dom onLoan \\subseteq stock
            \\end{schema}
            \\begin{schema}{Init}
            Library'
            \\where
            onLoan' = \\emptyset \\\\
            knows' = \\emptyset \\\\
            status' = free \\\\
            stock' = BOOK
            \\end{schema}
            \\begin{schema}{Lend}
            \\Delta Library \\\\
            b? : BOOK \\\\
            r? : READER
            \\where
            b? \\notin \\dom onLoan \\\\
            onLoan' = onLoan \\oplus \\{b? \\mapsto r?\\} \\\\
            status' = held(r?) \\\\
            knows' = knows \\\\
            stock' = stock
            \\end{schema}
            \\begin{schema}{Return}
            \\Delta Library \\\\
            b? : BOOK
            \\where
            onLoan' = \\{b?\\} \\ndres onLoan \\\\
            knows' = knows \\rres \\ran onLoan \\\\
            status' = free \\\\
            stock' = stock
            \\end{schema}
            \\begin{schema}{Who}
            \\Xi Library \\\\
            b? : BOOK \\\\
            r! : READER \\\\
            friends! : \\power READER
            \\where
            r! = onLoan(b?) \\\\
            friends! = (knows \\plus) \\limg \\{r!\\} \\rimg \\cup \\dom (\\inv onLoan)
            \\end{schema}
            """;

    @Test
    void everyContextCallNamesAFunctionItsContextFileDefines() throws Exception {
        // Uses a default given-set size of 3 and returns the text of library.sal.
        String sal = ZFiles.translate(dir, "library.tex", LIBRARY, 3);
        // The constructor's READER argument gets the label label__0.
        assertTrue(sal.contains("STATUS : TYPE = DATATYPE free, held (label__0 : READER) END;"), sal);
        assertTrue(sal.contains("LOCAL onLoan : [BOOK -> READER__B]"), sal);
        assertTrue(sal.contains("status' = held(r?)"), sal);
        // The output r! appears as r_ in the SAL.
        assertTrue(sal.contains("r_' = onLoan(b?)"), sal);
        // Group 1 is the context name before the braces and group 3 is the function after "!",
        // which may end in "?" as in subset?. Group 2, the braces' contents, is not used.
        Matcher call = Pattern.compile("(\\w+) \\{([^{}]*)\\} !\\s+([\\w?]+)").matcher(sal);
        List<String> contextsCalled = new ArrayList<String>();
        while (call.find()) {
            String context = call.group(1), function = call.group(3);
            // Contexts whose name starts with "count" are not looked up as files.
            if (context.startsWith("count")) continue;
            // Each other context must have its own .sal file in the same folder, otherwise the
            // read throws and the test fails.
            String file = ZFiles.read(dir, context + ".sal");
            // The function must start a line after one tab and be followed by a space and then "("
            // or ":".
            assertTrue(file.matches("(?s).*\\n\\t" + Pattern.quote(function) + " [(:].*"),
                    context + " defines no " + function);
            // The list keeps each context only once, in the order first seen.
            if (!contextsCalled.contains(context)) contextsCalled.add(context);
        }
        // A null comparator sorts the names in their natural, alphabetical order.
        contextsCalled.sort(null);
        // The library specification uses exactly these four contexts, no more and no fewer.
        assertEquals(List.of("function", "relation", "relclosure", "set"), contextsCalled);
        // The inverse of onLoan is computed in the function context with a third parameter,
        // READER__BB.
        assertTrue(sal.contains("function {BOOK, READER__B; READER__BB} !\n                inverse(onLoan)"), sal);
        assertTrue(sal.contains("relation {READER, READER;} !\n                rangeRestrict(knows,"), sal);
    }

    @Test
    void eachArrowPutsItsKindOfFunctionIntoTheInvariant() throws Exception {
        // Each of the seven arrow kinds in the state schema must yield its own test from the
        // function context.
        String sal = ZFiles.translate(dir, "arrows.tex", """
                \\begin{zed} [X, Y] \\end{zed}
                \\begin{schema}{S}
                a : X \\pfun Y \\\\ b : X \\fun Y \\\\ c : X \\pinj Y \\\\ d : X \\inj Y \\\\
                e : X \\psurj Y \\\\ f : X \\tsur Y \\\\ g : X \\bij Y
                \\end{schema}
                """, 3).replaceAll("\\s+", " ");
        String[] tests = {"partial?(a)", "total?(b)", "partialInjective?(c)", "totalInjective?(d)",
                "partialSurjective?(e)", "totalSurjective?(f)", "bijective?(g)"};
        // Each expected test must appear as a call with the parameters X, Y__B and Y__BB.
        for (String test : tests)
            assertTrue(sal.contains("function {X, Y__B; Y__BB} ! " + test), test + " in " + sal);
    }

    @Test
    void aRestrictionOfAFunctionIsAFunction() throws Exception {
        // Both restrictions of the partial function f stay calls of the function context rather
        // than the relation context.
        String sal = ZFiles.translate(dir, "restrict.tex", """
                \\begin{zed} [X] \\end{zed}
                \\begin{schema}{S} f : X \\pfun \\nat \\\\ s : \\power X \\end{schema}
                \\begin{schema}{Op} \\Delta S \\where s' = \\dom (s \\dres f) \\\\ f' = f \\rres \\{1\\} \\end{schema}
                """, 3).replaceAll("\\s+", " ");
        // The domain of the restricted map is itself taken in the function context, so a set is
        // assigned from a function-context call.
        assertTrue(sal.contains("s' = function {X, NAT; 4} ! domain(function {X, NAT; 4} ! domainRestrict(s, f))"), sal);
        assertTrue(sal.contains("f' = function {X, NAT; 4} ! rangeRestrict(f, set {NAT;} ! singleton(1))"), sal);
    }

    @Test
    void twoFunctionsAreComposedAsFunctionsAndAnythingElseAsRelations() throws Exception {
        // f and g are partial functions and r is a relation, so the same operator leads to two
        // different contexts.
        String sal = ZFiles.translate(dir, "compose.tex", """
                \\begin{zed} [A] \\end{zed}
                \\begin{schema}{S} f, g : A \\pfun A \\\\ r : A \\rel A \\end{schema}
                \\begin{schema}{Op} \\Delta S \\where
                f' = f \\comp g \\\\ g' = g \\circ f \\\\ r' = r \\comp r \\end{schema}
                """, 3).replaceAll("\\s+", " ");
        assertTrue(sal.contains("f' = funcompose {A, A__B, A__B; A__BB, A__BB} ! compose(f, g)"), sal);
        // g \circ f is backward composition, so it gives compose(f, g), the same order as f \comp
        // g.
        assertTrue(sal.contains("g' = funcompose {A, A__B, A__B; A__BB, A__BB} ! compose(f, g)"), sal);
        assertTrue(sal.contains("r' = relcompose {A, A, A;} ! compose(r, r)"), sal);
        // Both composition contexts must define compose in their own files.
        for (String context : List.of("funcompose", "relcompose"))
            assertTrue(ZFiles.read(dir, context + ".sal").contains("\n\tcompose ("), context);
    }

    @Test
    void aRecursiveFreeTypeIsRefused() throws Exception {
        // TREE's constructor node takes a TREE, which makes the free type refer to itself.
        Specification s = new Specification(ZFiles.write(dir, "tree.tex",
                "\\begin{zed} TREE ::= leaf | node \\ldata TREE \\rdata \\end{zed}\n"), 3, null);
        ZException e = assertThrows(ZException.class, s::readInZedSpec);
        assertTrue(e.getMessage().endsWith("SAL can't cope with recursive definitions in Free Types"), e.getMessage());
    }

    @Test
    void relationsMadeBySetOperationsOrOverridesCanBeClosedAndComposed() throws Exception {
        // The relations being closed or composed are built by union and by override rather than
        // declared directly.
        String sal = ZFiles.translate(dir, "made.tex", """
                \\begin{zed} [A, B] \\end{zed}
                \\begin{schema}{S} r, p : A \\rel A \\\\ q : A \\rel B \\end{schema}
                \\begin{schema}{Op} \\Delta S \\where
                r' = (r \\cup p) \\plus \\\\ p' = (r \\oplus p) \\comp p \\\\ q' = q \\end{schema}
                """, 3).replaceAll("\\s+", " ");
        // The union is formed in the set context over pairs (A__X__A) and then passed to
        // transitiveClosure.
        assertTrue(sal.contains("r' = relclosure {A; 3} ! transitiveClosure(set {A__X__A;} ! union(r, p))"), sal);
        // The override is formed in the relation context and its result is composed with p.
        assertTrue(sal.contains("p' = relcompose {A, A, A;} ! compose(relation {A, A;} ! override(r, p), p)"), sal);
    }

    @Test
    void theReflexiveClosureAndIdentityOfAnEmptyRelationAreTheIdentity() throws Exception {
        // Restricting a relation's domain to the empty set leaves only the empty set of pairs,
        // which is then closed or taken as identity.
        String sal = ZFiles.translate(dir, "empty.tex", """
                \\begin{zed} [A] \\end{zed}
                \\begin{schema}{S} r, p : A \\rel A \\end{schema}
                \\begin{schema}{Op} \\Delta S \\where
                r' = (\\emptyset \\dres r) \\star \\\\ p' = (\\emptyset \\dres p) \\id \\end{schema}
                """, 3).replaceAll("\\s+", " ");
        assertTrue(sal.contains("r' = relclosure {A; 3} ! reflexiveTransitiveClosure(set {A__X__A;} ! empty)"), sal);
        assertTrue(sal.contains("p' = relidentity {A;} ! identity(set {A__X__A;} ! empty)"), sal);
        // The reflexive closure adds every pair whose two parts are equal, so the empty relation
        // closes to the identity.
        assertTrue(ZFiles.read(dir, "relclosure.sal").contains("LAMBDA (p : Pair) : plus(p) OR p.1 = p.2;"));
        assertTrue(ZFiles.read(dir, "relidentity.sal").contains("LAMBDA (p : Pair) : p.1 = p.2;"));
    }

    @Test
    void overridingOrUnitingExplicitSetsKeepsEveryElementOnTheRight() throws Exception {
        // Each override and union joins two explicit sets, some holding inputs rather than
        // constants.
        String sal = ZFiles.translate(dir, "override.tex", """
                \\begin{zed} C ::= a | b | c \\end{zed}
                \\begin{schema}{S} f, g : C \\pfun \\nat \\\\ s : \\power C \\end{schema}
                \\begin{schema}{Op} \\Delta S \\\\ x? : C \\\\ n? : \\nat \\where
                f' = \\{a \\mapsto 1\\} \\oplus \\{b \\mapsto 2\\} \\\\ g' = \\{a \\mapsto n?\\} \\oplus \\{b \\mapsto 2\\} \\\\
                s' = \\{x?\\} \\cup \\{a, b\\} \\end{schema}
                """, 3).replaceAll("\\s+", " ");
        // {a ↦ 1} ⊕ {b ↦ 2} becomes a singleton of (a, 1) with (b, 2) inserted. This holds only
        // because a and b differ.
        assertTrue(sal.contains("f' = function {C, NAT; 4} ! insert(function {C, NAT; 4} ! singleton((a, 1)), (b, 2))"), sal);
        assertTrue(sal.contains("g' = function {C, NAT; 4} ! insert(function {C, NAT; 4} ! singleton((a, n?)), (b, 2))"), sal);
        // {x?} ∪ {a, b} starts from singleton(x?) and inserts a, then b. The right set's elements
        // are inserted one by one.
        assertTrue(sal.contains("s' = set {C;} ! insert(set {C;} ! insert(set {C;} ! singleton(x?), a), b)"), sal);
    }
}
