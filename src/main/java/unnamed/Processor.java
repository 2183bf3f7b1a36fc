package unnamed;

public interface Processor {

	/**
	 * canProcess tells whether process applies to this track and place.
	 */
	public void process(Track track, Place place);

	public boolean canProcess(Track track, Place place);
}
