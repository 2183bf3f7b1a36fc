package unnamed;

/**
 * Holds a stamp and value, bound to one Scheduler for its whole life.
 */
class CellRef {
  int stamp;
  int value;
  
  private final Scheduler owner;
  
  CellRef(Scheduler owner) {
    this.owner = owner;
  }
}
