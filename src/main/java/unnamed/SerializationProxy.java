/*
 * Writes itself as SerializedForm.INSTANCE through writeReplace, and readObject always throws, so
 * a stream can only hold the replacement form.
 */
package unnamed;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class SerializationProxy extends PlayerBackendFactory implements Serializable {
	private final void readObject(ObjectInputStream objectInputStream) throws InvalidObjectException {
		throw new InvalidObjectException("Deserialization is supported via proxy only");
	}

	private final Object writeReplace() {
		return SerializedForm.INSTANCE;
	}

	public SerializationProxy() {
		super(0);
	}
}
