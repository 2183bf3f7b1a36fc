/*
 * Map key of either one string or three strings; hashCode follows the same split as equals.
 */
package unnamed;

class CompositeKey {
	public String primary, secondary, tertiary;

	public CompositeKey(String key1) {
		this.primary = key1;
	}

	public CompositeKey(String key1, String key2, String key3) {
		this.primary = key1;
		this.secondary = key2;
		this.tertiary = key3;
	}

	public boolean equals(Object o) {

		if (!(o instanceof CompositeKey))
			return false;
		CompositeKey k = (CompositeKey)o;
		// Two one-key instances compare on primary alone, e.g. ("a") equals ("a"); a one-key and a
		// three-key instance never match.
		if (secondary == null && k.secondary == null)
			return primary.equals(k.primary);
		else if (secondary != null)
			return primary.equals(k.primary) && secondary.equals(k.secondary) && tertiary.equals(k.tertiary);
		return false;
	}


	public int hashCode() {
		if (secondary == null)
			return primary.hashCode();
		else
			return primary.hashCode() ^ secondary.hashCode() ^ tertiary.hashCode();
	}
	
	/**
	 * Absent parts print as null, e.g. "a:null:null".
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append(primary);
		buff.append(":");
		buff.append(secondary);
		buff.append(":");
		buff.append(tertiary);
		return buff.toString();
	}
}
