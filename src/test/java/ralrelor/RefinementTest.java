/*
 * Builds an abstract specification, a concrete one and a retrieve relation in temporary files,
 * then links them through a Refinement and translates them. The calls follow a fixed order. The
 * abstract Specification is made and handed to the Refinement before it is read. Each later
 * Specification is built with the previous one as its third argument and is read before the next
 * is added. The retrieve relation is read only after both specifications. The tests then check the
 * two SAL files named after the retrieve file, retr_init.sal and retr_app_corr.sal, and the
 * refusal when a schema name is shared.
 */
package ralrelor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RefinementTest {

    @TempDir
    Path dir;

    /**
     * The abstract state is a set of ITEM values, with operations that add an input item or
     * replace the set by the constant special.
     */
    static final String ABSTRACT = """
            \\begin{zed} [ITEM] \\end{zed}
            \\begin{axdef} special : ITEM \\end{axdef}
            \\begin{schema}{Bag} items : \\power ITEM \\end{schema}
            \\begin{schema}{InitBag} Bag' \\where items' = \\emptyset \\end{schema}
            \\begin{schema}{AddA} \\Delta Bag \\\\ x? : ITEM \\where items' = items \\cup \\{x?\\} \\end{schema}
            \\begin{schema}{SpecialA} \\Delta Bag \\where items' = \\{special\\} \\end{schema}
            """;

    /**
     * The concrete state maps items to counts and keeps size equal to the number of items in the
     * map's domain. Each operation sets size' to match.
     */
    static final String CONCRETE = """
            \\begin{zed} [ITEM] \\end{zed}
            \\begin{axdef} special : ITEM \\end{axdef}
            \\begin{schema}{Store} held : ITEM \\pfun \\nat \\\\ size : \\nat
            \\where size = \\# (\\dom held) \\end{schema}
            \\begin{schema}{InitStore} Store' \\where held' = \\emptyset \\\\ size' = 0 \\end{schema}
            \\begin{schema}{AddC} \\Delta Store \\\\ x? : ITEM
            \\where held' = held \\oplus \\{x? \\mapsto 1\\} \\\\ size' = \\# (\\dom held') \\end{schema}
            \\begin{schema}{SpecialC} \\Delta Store \\where held' = \\{special \\mapsto 1\\} \\\\ size' = 1 \\end{schema}
            """;

    /**
     * The first line is plain text outside any Z environment. The schema relates the abstract set
     * to the domain of the concrete map.
     */
    static final String RETRIEVE = """
            The retrieve relation.
            \\begin{schema}{Retrieve} Bag \\\\ Store \\where items = \\dom held \\end{schema}
            """;

    /** Reads the three files and translates them as the window does for "Refine" */
    private void refine(String abstractSpec, String concreteSpec) throws Exception {
        // The abstract specification has no earlier specification, hence null.
        Specification a = new Specification(ZFiles.write(dir, "abs.tex", abstractSpec), 3, null);
        Refinement refinement = new Refinement(a);
        a.readInZedSpec();
        refinement.addSpecification(new Specification(ZFiles.write(dir, "conc.tex", concreteSpec), 3, a));
        refinement.concreteSpec().readInZedSpec();
        refinement.addSpecification(new Specification(ZFiles.write(dir, "retr.tex", RETRIEVE), 3, refinement.concreteSpec()));
        // This reads the last file added, after both specifications have been read.
        refinement.readInRetrieveRelation();
        refinement.translate();
    }

    @Test
    void writesTheInitialisationAndTheApplicabilityAndCorrectnessFiles() throws Exception {
        refine(ABSTRACT, CONCRETE);
        String init = ZFiles.read(dir, "retr_init.sal");
        assertTrue(init.startsWith("retr_init : CONTEXT ="), init);
        // With the default size of 3, the constant special fills the first value of ITEM and the
        // other two are numbered ITEM__2 and ITEM__3.
        assertTrue(init.contains("ITEM : TYPE = {special, ITEM__2, ITEM__3};"), init);
        assertTrue(init.contains("LOCAL items : set {ITEM;} ! Set\n    LOCAL held : [ITEM -> NAT]\n    LOCAL size : NAT"), init);
        // The number in the function context's braces is matched by \d+ rather than a fixed value.
        assertTrue(init.matches("(?s).*INITIALIZATION\\s+\\[\\s+held = function \\{ITEM, NAT; \\d+\\} ! empty AND\\s+size = 0\\s+-->.*"), init);
        assertTrue(init.matches("(?s).*Init__ :\\s+items' = set \\{ITEM;\\} ! empty\\s+-->.*"), init);

        String app = ZFiles.read(dir, "retr_app_corr.sal");
        assertTrue(app.startsWith("retr_app_corr : CONTEXT ="), app);
        // The event type lists each operation of both specifications plus Choose__.
        assertTrue(app.contains("EVENT__ : TYPE = {AddA, SpecialA, AddC, SpecialC, Choose__};"), app);
        assertTrue(app.contains("ITEM__counter : CONTEXT ="), app);
        assertTrue(app.contains("LOCAL ev__ : EVENT__"), app);
        assertTrue(app.contains("invariantC__ = ("), app);
        assertTrue(app.contains("retrieve__ = (items = function {ITEM, NAT; "), app);
        assertTrue(app.matches("(?s).*AddA :\\s+items' = set \\{ITEM;\\} ! insert\\(items, x\\?\\) AND\\s+ev__' = AddA.*"), app);
        assertTrue(app.matches("(?s).*SpecialC :.*ev__' = SpecialC AND\\s+invariantC__'.*"), app);
        // The final ELSE branch sets the event to Choose__.
        assertTrue(app.contains("ELSE -->\n          ev__' = Choose__"), app);
        assertFalse(app.contains("Spec__"), app);
    }

    @Test
    void aSchemaNameInBothSpecificationsMakesTheRefinementImpossible() throws Exception {
        // Renaming AddC to AddA makes the same schema name appear in both specifications.
        RefineException e = assertThrows(RefineException.class,
                () -> refine(ABSTRACT, CONCRETE.replace("AddC", "AddA")));
        assertTrue(e.getMessage().endsWith("the Schema AddA is used in both the abstract and concrete specifications"),
                e.getMessage());
    }

    @Test
    void aGivenSetKeepsTheValuesNamedInEitherSpecification() throws Exception {
        // With special renamed to other in the concrete file, both constants keep a value among
        // the three: {special, other, ITEM__3}.
        refine(ABSTRACT, CONCRETE.replace("special", "other"));
        String init = ZFiles.read(dir, "retr_init.sal");
        assertTrue(init.contains("ITEM : TYPE = {special, other, ITEM__3};"), init);
    }
}
