/*
 * Small helpers that fetch a lifecycle owner's coroutine scope and launch a coroutine with default
 * start.
 */
package unnamed;

import androidx.lifecycle.*;

import kotlin.coroutines.*;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.*;

public final class Coroutines {

	public static LifecycleCoroutineScope lifecycleScope(LifecycleOwner owner) {
		return LifecycleOwnerKt.getLifecycleScope(owner);
	}

	public static Job launch(CoroutineScope scope, CoroutineContext context, Function2 block, int mask) {
		// A null context or bit 1 of mask selects the empty context. For example, mask 0 with the
		// IO dispatcher runs the block on IO.
		return BuildersKt.launch(scope, context == null || (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context,
				CoroutineStart.DEFAULT, block);
	}
}
