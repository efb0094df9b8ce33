package ralrelor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Context {

    // Each supported SAL context is represented by a Java class whose
    // instances record the actual type with which the context is
    // instantiated. Output of a call into a context starts with its
    // contextName and the parameters supplied by outputStartOfCallInSAL.

    static final String[] contextNames = {"funcompose", "funidentity",
        "function", "relclosure", "relcompose", "relation",
        "relidentity", "sequence", "set", "setmax"};

    static boolean existsFor(String name) {
        for (String s:contextNames)
            if (name.equals(s))
                return true;
        // "count" must be followed by a digit, e.g. "count3" is accepted but "count" and "counter"
        // are not.
        if (name.startsWith("count"))
            return name.length() > 5 && Character.isDigit(name.charAt(5));
        else
            return false;
    }

    // The algorithm to create a context file is wrapped up in
    // a closely connected static Exporter class. Contexts are
    // exported when all those used are reported.

    static class Exporter {

        void partOfLine(String text) {
            workingPrintWriter.print(text);
        }

        void line(String text) {
            workingPrintWriter.println(text);
        }

        void blankLine() {
            workingPrintWriter.println();
        }

        void finish() {
            workingPrintWriter.close();
            try {
                workingFileWriter.close();
            } catch (IOException problem) {
                System.out.println("Failed to close a Context file because " +
                        problem.toString());
            }
        }

        Exporter(File workingFile) throws SALException {
            try {
                workingFileWriter = new FileWriter(workingFile);
            } catch (IOException problem) {
                System.out.println("Creating the context " +
                        workingFile.getName() +
                        " failed because " + problem.toString());
                // The cause is printed here; the exception carries only a general message.
                throw new SALException("File creation error");
            }
            workingPrintWriter = new PrintWriter(workingFileWriter);
        }

        private FileWriter workingFileWriter;

        private PrintWriter workingPrintWriter;

    };

     // Closes the parameters of a context call and selects from it.

     static void outputEndOfSALContextCall() throws SALException {
        Generator.SALSymbolFor.SEMICOLON.output();
        Generator.SALSymbolFor.CURLYBRACKETS.outputClosing();
        Generator.SALSymbolFor.EXCALMATION.output();
    }

    // The contexts used in generating SAL are remembered. An instance
    // of each context class records the actual type involved. The list
    // of names avoids remembering a context twice and is used to report
    // which contexts were used.

    private static List<String> allContextsUsed = new ArrayList<String>();

    private static Set<Context> theContexts = new HashSet<Context>();

    protected void addToContextsUsed() {
        String name = contextName();
        // Only the first context of each name is kept, so theContexts holds one instance per name,
        // even if later calls use a different type.
        if (allContextsUsed.contains(name))
            return;
        allContextsUsed.add(name);
        theContexts.add(this);
    }

     public static void clearAllUsed() {
        allContextsUsed.clear();
        theContexts.clear();
    }

    public static void reportAndExportAllUsed(
            File parent) throws SALException {
        if (allContextsUsed.isEmpty())
            Generator.outputLineAsSAL("%% No contexts were used");
        else {
            if (allContextsUsed.size() == 1)
                for (String s:allContextsUsed)
                    Generator.outputLineAsSAL(
                            "%% The context " + s + " was used");
            else {
                Collections.sort(allContextsUsed);
                String o = "";
                for (String s:allContextsUsed) {
                    // Each pass turns the previous " and " into ", ". For a, b, c: " and a", then
                    // ", a and b", then ", a, b and c", which becomes "%% The contexts a, b and c
                    // were used".
                    o = o.replaceFirst(" and ", ", ");
                    o = o + " and " + s;
                }
                Generator.outputLineAsSAL(
                        o.replaceFirst(", ", "%% The contexts ") + " were used");
            }
        }
        Generator.outputBlankLineInSAL();
        for (Context c:theContexts) { 
            File contextFile = new File(parent, c.contextName() + ".sal");
            // An existing context file is kept and never overwritten.
            if (!contextFile.exists())
                c.createContextFile(new Exporter(contextFile));
        }
    }

    private String contextName() {
        if (this instanceof CountContext)
            return ("count" + ((CountContext)this).values.size());
        // The lower-cased class name without its package and "context", e.g. SetMaxContext gives
        // "setmax".
        String n = getClass().getName().toLowerCase();
        n = n.substring(n.indexOf('.') + 1);
        n = n.replace("context", "");
        return n;
    }

    public void beginCallOutput() throws SALException {
        Generator.outputWord(contextName());
        Generator.SALSymbolFor.CURLYBRACKETS.outputOpening();
    }

    abstract void outputStartOfCallInSAL() throws SALException;

    abstract void createContextFile(Exporter export) throws SALException;

}
