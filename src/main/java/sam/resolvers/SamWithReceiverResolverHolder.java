/*
 * Resolves a class descriptor's SAM function type through a SamConversionResolverImpl and memoizes
 * the answer per descriptor. The constructor builds the cache and the delegate once, and later
 * lookups reach the delegate only through the cache.
 */
package sam.resolvers;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.kotlin.descriptors.ClassDescriptor;
import org.jetbrains.kotlin.resolve.sam.SamConversionResolver;
import org.jetbrains.kotlin.resolve.sam.SamConversionResolverImpl;
import org.jetbrains.kotlin.storage.CacheWithNullableValues;
import org.jetbrains.kotlin.storage.StorageManager;
import org.jetbrains.kotlin.types.SimpleType;

public final class SamWithReceiverResolverHolder implements SamConversionResolver {
	private final Iterable samWithReceiverResolvers;
	private final CacheWithNullableValues<ClassDescriptor, SimpleType> storage;
	private final SamConversionResolver resolver;
	
	/**
	 * Arguments pass Intrinsics.checkNotNullParameter before any field is set; the Iterable itself is kept, not copied.
	 */
	public SamWithReceiverResolverHolder(final StorageManager storageManager, final Iterable samWithReceiverResolvers) {
		Intrinsics.checkNotNullParameter(storageManager, "storageManager");
		Intrinsics.checkNotNullParameter(samWithReceiverResolvers, "samWithReceiverResolvers");
		
		this.samWithReceiverResolvers = samWithReceiverResolvers;
		// Each holder gets its own cache from the storage manager, so results are not shared
		// between instances.
		this.storage = storageManager.createCacheWithNullableValues();
		this.resolver = new SamConversionResolverImpl(storageManager, samWithReceiverResolvers);
	}

	@Override
	public SimpleType resolveFunctionTypeIfSamInterface(ClassDescriptor classDescriptor) {
		// The lambda runs only on a cache miss, and its result, which may be null, becomes the
		// stored value for that descriptor.
		return storage.computeIfAbsent(classDescriptor, () -> resolver.resolveFunctionTypeIfSamInterface(classDescriptor));
	}
}
