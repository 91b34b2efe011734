/*
 * Inflates a preference hierarchy from XML by reaching the library's PreferenceInflater through
 * reflection. It builds an inflater for the held context and preference manager, then calls
 * inflate with a null parent group.
 */
package unnamed;

import android.content.Context;

import androidx.preference.*;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.*;

public final class PrefInflater {

	private final Context context;
	private final PrefManager manager;

	public PrefInflater(Context context, PrefManager manager) { this.context = context; this.manager = manager; }

	public PreferenceGroup inflate(XmlPullParser parser) {
		try {
			var type = Class.forName("androidx.preference.PreferenceInflater");
			var constructor = type.getDeclaredConstructor(Context.class, PreferenceManager.class);
			var inflate = type.getMethod("inflate", XmlPullParser.class, PreferenceGroup.class);
			constructor.setAccessible(true);
			inflate.setAccessible(true);
			return (PreferenceGroup) inflate.invoke(constructor.newInstance(context, manager.manager), parser, null);
		} catch (ReflectiveOperationException e) {
			// Any reflective failure, such as a class or method that can't be found, is rethrown
			// as an unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
