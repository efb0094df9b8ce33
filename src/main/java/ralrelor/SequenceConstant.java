/*
 * Holds a constant sequence as an ordered element list plus one stored type, which is read back as
 * a sequence, function, relation or set type depending on the accessor used. Factory methods wrap
 * a single element or join two sequences. Equality compares types, then elements position by
 * position. The sequence can be split into a positional domain or an element range as set
 * constants, and is written to SAL as nested APPEND calls around EMPTY.
 */
package ralrelor;

import java.util.ArrayList;
import java.util.List;

/**
 * A constant sequence: an ordered list of constant elements. It can also be
 * viewed as a function, a relation or a set.
 */

class SequenceConstant 
                    extends Constant 
                    implements SequenceInterface, FunctionInterface, 
                        RelationInterface, SetInterface{

    //*************************  INITIALIZATION ***********************
    
    // FACTORY CLASS METHODS
    
    static SequenceConstant bottom(SequenceType t) {
        // Builds a one-element sequence whose only member is the element type's bottom constant.
        return SequenceConstant.of(t.elementType().bottomConstant(), t);
    }
    
    static SequenceConstant from(Expression e) {
        // The casts throw ClassCastException unless e is a ConstantExpression wrapping a
        // SequenceConstant.
        return (SequenceConstant) ((ConstantExpression) e).constant();
    }
    
    static SequenceConstant of(SequenceConstant l, SequenceConstant r) {
        // Copies l's elements into a new list so neither operand is altered; joining <1,2> and <3>
        // gives <1,2,3>, typed by the most general set type of the two.
        List<Constant> e  = new ArrayList<>(l.elements());
        e.addAll(r.elements());
        return new SequenceConstant(e,(SequenceType) SetType.mostGeneralSetOutOf(l.type(), r.type()));
    }
    
    static SequenceConstant of(List<Constant> l, Type s) {
        // The given list is stored as is, so later changes to it show up in this constant.
        return new SequenceConstant(l, (SequenceType) s);
    }
    
    static SequenceConstant of(Constant c, SequenceType s) {
        List<Constant> l = new ArrayList<>();
        l.add(c);
        return new SequenceConstant(l,s);
    }
    
    
    //************************** COMPARISON **************************
    
    @Override
    boolean isEqualTo(Constant other) {
        // Differing types give false before the cast and before any element comparison.
        if (!this.type().isSameAs(other.type()))
            return false;
        SequenceConstant s = (SequenceConstant) other;
        if (s.size() != this.size())
                return false;
        // Arrays give indexed access, so elements match only when they sit in the same positions.
        Constant[] thisArray  = elements.toArray(new Constant[0]);
        Constant[] otherArray = s.elements().toArray(new Constant[0]);
        for (int i=0;i<this.size();i++) 
            if (!thisArray[i].isEqualTo(otherArray[i]))
                return false;
        return true;
    }
    
    //************************** INCLUDES ********************************

    
    // elements
    
    private List<Constant> elements;
    
    /**
     * @return list of the elements in the Sequence
     */
    
    List<Constant> elements() {
        return elements;
    }
    
    /**
     * Convert to the domain or range in extensional form
     * @param isDomain true for the domain part (the positions 1..size) else the range part 
     * @return the domain or range as a set constant
     */
    
    Constant side(boolean isDomain) {
        // The range keeps the elements in order and is typed as a set of the element type.
        if (!isDomain)
            return SetConstant.of(new ArrayList<>(elements), SetType.of(elementType()));
        List<Constant> domain = new ArrayList<>();
        // The domain lists the positions from 1, so three elements give {1,2,3}, typed as numbers
        // above zero.
        for (int i=1; i<=elements.size(); i++)
            domain.add(NumericConstant.of(i));
        return SetConstant.of(domain, SetType.of(NumberType.MORETHANZERO));
    }
    
    // size
    
    @Override
    int size() {
        return elements.size();
    }
    
    boolean typeHasBeenCoercedTo(Type t) throws SALException {
        // The type is replaced only if every element is compatible with the new element type;
        // otherwise it is left unchanged. An empty sequence always accepts the new type.
        ScalarType s = ((SequenceType) t).elementType();
        for (Constant c : elements())
            if (!s.isCompatibleWith(c.type()))
                return false;
        setType(t);
        return true;
    }
    
    /**
     * Each accessor casts the one stored type, so it throws ClassCastException if that type is not
     * of the requested kind.
     */
    @Override
    public SequenceType sequence() {
        return (SequenceType) type();
    }
    
    @Override
    public Type elementType() {
        return sequence().elementType();
    }
    
    @Override
    public FunctionType function() {
        return (FunctionType) type();
    }
    
    @Override
    public RelationType relation() {
        return (RelationType) type();
    }
    
    @Override
    public PairType memberPair() {
        return relation().memberPair();
    }
    
    @Override
    public Type left() {
        return relation().left();
    }
    
    @Override
    public Type right() {
        return relation().right();
    }

    @Override
    public SetType set() {
        return (SetType) type();
    }
        
    @Override
    public Type memberType() {
        return set().memberType();
    }

    
    //*************************** CONSTRUCTOR ****************************
    
    private SequenceConstant(List<Constant> l, SequenceType t) {
        setType(t);
        elements = l;
    }

    // Output as nested APPEND calls wrapped around EMPTY, one per element
    @Override
    void outputDefinitionAsSAL() throws SALException {
        // Each element first opens one APPEND call, EMPTY becomes the innermost argument, and then
        // each element in turn adds a comma, itself and a closing bracket, so the first element
        // ends up innermost.
        for (Constant c : elements()) 
            ContextFunction.APPEND.outputCallInSALFor(type());
        ContextFunction.EMPTY.outputCallInSALFor(type());
        for (Constant c : elements()) {
            Generator.SALSymbolFor.COMMA.output();
            c.outputUseAsSAL();
            Generator.SALSymbolFor.ROUNDBRACKETS.outputClosing();
        }
    }
	    
}
