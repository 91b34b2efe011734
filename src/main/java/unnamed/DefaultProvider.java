/*
 * Clock that returns wall-clock milliseconds for kind 0x1D; any other kind throws.
 */
package unnamed;

public final class DefaultProvider {

	private final byte kind;

	public DefaultProvider(byte kind) { this.kind = kind; }

	public long now() {
		switch (kind) {
			case 0x1D: return System.currentTimeMillis();
			default: throw new IllegalStateException();
		}
	}
}
