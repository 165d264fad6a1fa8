package sam.resolvers;

import R9.a_2;
import Y9.b_2;
import Y9.n_2;

public final class SamWithReceiverResolverHolder implements a_2 {
	private final Iterable samWithReceiverResolvers;
	private final b_2 storage;
	
	/**
	 * Arguments pass S8.n_2.f before any field is set; the Iterable itself is kept, not copied.
	 */
	public SamWithReceiverResolverHolder(final n_2 storageManager, final Iterable samWithReceiverResolvers) {
		S8.n_2.f(storageManager, "storageManager");
		S8.n_2.f(samWithReceiverResolvers, "samWithReceiverResolvers");
		
		this.samWithReceiverResolvers = samWithReceiverResolvers;
		this.storage = storageManager.a();
	}
}
