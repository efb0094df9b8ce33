package ralrelor;

/**
 * A predicate stating that the variables of a state schema are left
 * unchanged by an operation.
 * <P>
 * It simplifies to the tests that each variable after the operation equals
 * the one before.
 */
class XiPredicate extends PredicateTree {
    
    /**
     * Requires the next token to be a 'Xi'
     */
    protected static XiPredicate parseOneUsing(Dictionary d) throws ZException {
        // The Xi keyword must come first, then a state schema name.
        Parser.accept(TokenFor.XI);
        return new XiPredicate(StateSchema.parseNameUsing(d));
    }
    
   /**
     * Returns a XiPredicate for the state schema <B>s</B>.
     */
    public static XiPredicate forSchema(StateSchema s) {
        return new XiPredicate(s);
    }
    
    /**
     * The state schema to which Xi is being applied
     */
    private StateSchema stateSchema;
    
    /**
     * Creates a XiPredicate for the state schema <B>s</B>.
     */
    private XiPredicate(Schema s) {
       // The cast requires s to be a StateSchema.
       stateSchema = (StateSchema) s;
    }
    
    /**
     * Not used
     */
    @Override XiPredicate copied() {
        // Only simplified is meaningful for this class. A XiPredicate must be simplified before it
        // is copied, negated, substituted into or written out, and these asserts enforce that.
        assert false;
        return null;
    }
    
    /**
     * Not used
     */
    @Override protected PredicateTree negated() {
        assert false;
        return null;
    }

    @Override PredicateTree simplified(boolean restrictingGlobals) throws SALException {
        // Replaced by one unchanged test per state variable. restrictingGlobals has no effect
        // here.
        return stateSchema.variableUnchangedTests();
    }

    @Override void replaceVariable(Variable oldOne, Expression newOne) {
        assert false;
    }
    
    @Override void createEssentialDeclarations(Specification s) throws SALException {
        assert false;
    }
    
    @Override void outputInSAL() throws SALException {
      assert false;
        }

}
