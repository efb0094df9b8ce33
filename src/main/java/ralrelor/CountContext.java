/*
 * Builds the counting contexts that give the size of a set over a finite scalar member type. A
 * call is parameterised by the member type and every value of it, and the exported file defines
 * size? as a sum of one for each value in the set. outputDeclarationsInSAL declares one counter
 * context per member type in identifier order.
 */
package ralrelor;

import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

class CountContext extends Context {

    CountContext(
            Type member, List<Constant> set) {
        // The list is kept, not copied; its size n gives the context name count followed by n.
        values = set;
        memberType = member;
    }

    @Override
    void outputStartOfCallInSAL() throws SALException {
        // Recorded by name, so two member types with 3 values each both use count3 and only one
        // count3 file is exported.
        addToContextsUsed();
        beginCallOutput();
        Generator.outputWord(memberType.identifier());
        // A semicolon separates the type from the first value and commas the rest, giving T ; a ,
        // b , c for three values a, b and c.
        boolean first = true;
        for (Constant c:values) {
            if (first) {
                first = false;
                Generator.SALSymbolFor.SEMICOLON.output();
            }
            else
                Generator.SALSymbolFor.COMMA.output();
            c.outputUseAsSAL();
        }
    }

    @Override
    void createContextFile(Exporter export) throws SALException {
        // For 3 values the header reads count3{T : TYPE; e1, e2, e3 : T} : CONTEXT = and size?
        // adds three IF terms joined by plus.
        int upto = values.size();
        export.partOfLine("count" + upto + "{T : TYPE; ");
        for (int e = 0; e < upto - 1; e++)
            export.partOfLine("e" + (e + 1) + ", ");
        export.line("e" + upto + " : T} : CONTEXT =");
        export.line("BEGIN");
        export.blankLine();
        export.line("%% The context defining the size? operation that returns the");
        export.line("%% cardinality of a set, for sets containing up to " +
                upto + " elements.");
        export.blankLine();
        export.line("%% Do not export this type, it is only for local use");
        export.blankLine();
        export.line("      Set : TYPE = [T -> BOOLEAN];");
        export.blankLine();
        export.line("%% The counting function");
        export.blankLine();
        export.line("      size? (set : Set) : NATURAL =");
        for (int e = 0; e < upto - 1; e++)
            export.line("      IF set(e" + (e + 1) + ") THEN 1 ELSE 0 " +
                    "ENDIF +");
        export.line("      IF set(e" + upto + ") THEN 1 ELSE 0 ENDIF;");
        export.blankLine();
        export.line("END");
        export.finish();
    }
    
    static void outputDeclarationsInSAL(
            Set<SetType> setsToBeCounted) throws SALException {
        // Null means no sets need counting, so nothing is declared.
        if (setsToBeCounted == null)
            return;
        // Keyed by identifier, so the declarations come out sorted and several set types with one
        // member type share a single declaration.
        SortedMap<String, Type> inOrder = new TreeMap<String, Type>();
        for (SetType t:setsToBeCounted) {
            ScalarType member = (ScalarType)t.memberType();
            inOrder.put(member.identifier(), member);
        }
        for (String i:inOrder.keySet()) {
            List<Constant> members =
                ((ScalarType)inOrder.get(i)).allValuesIncludingBottomIfItHasOne();
            Generator.outputWord(
                        ArtificialIdentifier.whichConcatenates(
                             i, "counter"));
            Generator.SALSymbolFor.COLON.output();
            Generator.outputWord("CONTEXT");
            Generator.SALSymbolFor.EQUALS.output();
            new CountContext(
                    inOrder.get(i), members).outputStartOfCallInSAL();
            // outputStartOfCallInSAL leaves the call open, so the closing curly bracket and
            // semicolon are added here.
            Generator.SALSymbolFor.CURLYBRACKETS.outputClosing();
            Generator.SALSymbolFor.SEMICOLON.output();
            Generator.outputNewLineInSAL();
            Generator.outputBlankLineInSAL();
        }
    }

    List<Constant> values;

    Type memberType;

}
