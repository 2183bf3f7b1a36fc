package unnamed;

public interface Processor {

	/**
	 * canProcess tells whether process applies to this node and place.
	 */
	public void process(Track node, Place parent);

	public boolean canProcess(Track node, Place place);
}
