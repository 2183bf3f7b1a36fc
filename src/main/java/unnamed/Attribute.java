package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Attribute {

	private AttributeGroup owner;
	private String name;
	private String value;

	public Attribute(AttributeGroup owner) {
		this.owner = owner;
	}

	/**
	 * The name is in the stream only when the owner's attributes have names. write follows the
	 * same rule, so both sides must see the same state.
	 */
	public Attribute(AttributeGroup owner, DataInputStream din) throws IOException {
		this.owner = owner;

		if (owner.hasNames()) {
			name = din.readUTF();
		}

		value = din.readUTF();
	}


	public void write(DataOutputStream out) throws IOException {
		if (owner.hasNames()) {
			out.writeUTF(name);
		}

		out.writeUTF(value);
	}

	public String getName() {
		return name;
	}

	/**
	 * Every change marks the owner list's own owner dirty.
	 */
	public void setName(String name) {
		this.name = name;
		owner.getOwner().save();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		owner.getOwner().save();
	}

	public AttributeGroup getOwner() {
		return owner;
	}



}
