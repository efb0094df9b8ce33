package ralrelor;

/**
 * Always typed by a given type, since the constructor accepts nothing else.
 */
class EventVariable extends StateVariable {
  //A variable in the state that represents the occurrence of an event

  EventVariable(final GivenType t) {
    super(t);
  }

  EventVariable(final EventVariable original) {
    super(original);
  }
}
