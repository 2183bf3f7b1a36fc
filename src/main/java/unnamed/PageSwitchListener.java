package unnamed;

/**
 * Asked before a change from one index to another (a page switch) and told after it.
 */
public interface PageSwitchListener {
    boolean accepts(int from, int to);

    void apply(int from, int to);
}
