/*
 * Registers, under a name, a schema whose text is skipped up to a terminator. In SAL it prints
 * only an indented line marked %%% that names it as not exported.
 */
package ralrelor;

class PreSchema extends Schema {

    public static PreSchema skipDeclarationUsing(String called, TokenFor terminator, Dictionary d) throws ZException {
        // The terminator itself is left unaccepted for the caller.
        Parser.ignoreCommentaryUpto(terminator);
        PreSchema p = new PreSchema();
        d.addEntry(called,p);
        return p;
    }

    public void outputAsSAL() throws SALException {
        Generator.increaseMarginOnSALOutput();
        Generator.outputWord("%%%");
        outputIdentifierInSAL();
        Generator.outputWord("not");
        Generator.outputWord("exported");
        Generator.outputNewLineInSAL();
        Generator.decreaseMarginOnSALOutput();
    }

}
