package unnamed;

/**
 * Holds a stamp and value, bound to one MapTile for its whole life.
 */
class CellRef {
  int stamp;
  int value;
  
  private final MapTile owner;
  
  CellRef(MapTile owner) {
    this.owner = owner;
  }
}
