/*
 * Orders apps by label with the given collator and falls back to package name when labels compare
 * equal, so apps with distinct packages never tie. Only kind 0 is supported; any other kind
 * throws.
 */
package unnamed;

import java.text.Collator;
import java.util.Comparator;

public final class CollatorComparator implements Comparator<ExportState.App> {

	private final Collator collator;
	private final byte kind;

	public CollatorComparator(Collator collator, byte kind) { this.collator = collator; this.kind = kind; }

	@Override
	public int compare(ExportState.App a, ExportState.App b) {
		switch (kind) {
			case 0:
				int byLabel = collator.compare(a.label, b.label);
				return byLabel != 0 ? byLabel : a.packageName.compareTo(b.packageName);
			default: throw new IllegalStateException();
		}
	}
}
