package ralrelor;

/**
 * A class for modelling expressions whose result is always a variable. 
 */
class VariableExpression extends Expression implements SequenceInterface,FunctionInterface,RelationInterface,SetInterface,
          NumericInterface {
    
    
    /**
     * Returns an expression referring to <b>v</b>
     */
    static VariableExpression of(Variable v) {
        return new VariableExpression(v);
    }
    
    /**
     * Parses an applied occurrence as
     * <P>
     * A boolean expression if the next token is a schema name
     * <P>
     * A variable, or a function call if the variable is a function followed by an argument
     * <P>
     * A constant otherwise.
     */
    static Expression parseIfAppliedUsing(Dictionary d) throws ZException {
        // Schema names are tried first, then variables, and anything else is parsed as a constant.
        if (Parser.nextTokenIs(TokenFor.SCHEMANAME)) return BooleanExpression.parseFromSchemaName(d);
        if (Parser.nextTokenIs(TokenFor.VARIABLE)) {
            VariableExpression v = new VariableExpression(Variable.parseApplicationUsing(d));
            // A non-function variable is returned as it is. A function becomes a call only if an
            // argument starts next.
            if (! v.type().isFunction()) return v;
            // The next word must be checked before isAboutToStart can look at it.
            d.checkNextWord();
            if (isAboutToStart())
                {
                return FunctionCallExpression.parseAfterUsing(v,d);
            } else return v;   
        } else return ConstantExpression.parseIfAppliedUsing(d);
    }
    
    /**
     * Each accessor casts the stored type. Calling one that does not match the type throws
     * ClassCastException.
     */
    @Override public NumberType number() { return (NumberType) this.type(); }

    @Override public NumericConstant lowerBound() { return this.number().lowerBound(); }
    
    @Override public NumericConstant upperBound() { return this.number().upperBound(); }

    @Override public int lowestInteger() { return this.number().lowestInteger(); }

    @Override public int highestInteger() { return this.number().highestInteger(); }

    @Override public SequenceType sequence() { return (SequenceType) this.type();}

    @Override public Type elementType() { return sequence().elementType(); }

    @Override public FunctionType function() { return (FunctionType) this.type(); }

    @Override public RelationType relation() { return (RelationType) this.type(); }

    @Override public PairType memberPair() { return relation().memberPair(); }

    @Override public Type left() { return relation().left(); }

    @Override public Type right() { return relation().right(); }
    
    @Override public SetType set() { return (SetType) this.type(); }

    @Override public Type memberType() { return set().memberType(); }

    /**
     * Returns a VariableExpression to hold the variable <B>v</B>
     */
    private VariableExpression(Variable v) {
        variable = v;
        // The type is taken from the variable when the expression is made.
        assignType(v.type());
    }  
    
    /**
     * Returns the constant value of a constant global variable, otherwise this
     */
    @Override Expression simplified() {
        // Only constant globals are replaced by their value. Locals and other globals stay as
        // references.
        if (! (variable instanceof GlobalVariable)) return this;
        GlobalVariable g = (GlobalVariable) variable; 
        if (! g.isConstant()) return this;
        return ConstantExpression.of(g.asConstant());
    }
    
    /**
     * Returns acopy of this - new object of the same variable
     */
    @Override VariableExpression copied() {
        // The copy refers to the same Variable object.
        return new VariableExpression(variable);
    }
    
    /**
     * Returns <B>newOne</B> if this is <B>oldOne</B>
     */
    @Override Expression replaceVariable(Variable oldOne, Expression newOne) {
        // The match is by object identity, not by name.
        if (variable == oldOne) return newOne;
        return this;
    }
    
    /**
     * No declarations are needed
     */
    @Override void createEssentialDeclarations(Specification s) { }

    
    @Override void outputInSAL() throws SALException {
        variable.outputUseAsSAL();
    }

     /**
     * The variable actually referred to  in this expression
     */
    Variable variable;
    
    

}
