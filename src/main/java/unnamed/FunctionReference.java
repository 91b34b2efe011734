/*
 * A Kotlin function reference whose bound receiver must be the export ViewModel and which takes
 * one string. Kind 0 reports an export failure with it, and kind 1 toggles that package's
 * selection. Other kinds do nothing, and every call returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class FunctionReference extends FunctionReferenceImpl implements Function1 {

	private final byte kind;

	public FunctionReference(int arity, Object receiver, Class owner, String name, String signature, int flags,
			byte kind) {
		super(arity, receiver, owner, name, signature, flags);
		this.kind = kind;
	}

	@Override
	public Object invoke(Object argument) {
		var viewModel = (ExportViewModel) getBoundReceiver();
		switch (kind) {
			case 0: viewModel.failPendingExport((String) argument); break;
			case 1: viewModel.toggleSelection((String) argument); break;
		}
		return Unit.INSTANCE;
	}
}
