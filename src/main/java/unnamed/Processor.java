package unnamed;

public interface Processor {

	/**
	 * canProcess tells whether process applies to this node and place.
	 */
	public void process(Node node, Place parent);

	public boolean canProcess(Node node, Place place);
}
