/*
 * Wraps a weak reference with a key, a description and the time watching began, so a tracker can
 * find its entry again once the reference is enqueued. Plain get() throws; callers read the
 * referent through getAndLeakObject(), which returns a strong reference to it.
 */
package com.bytedance.crash.leak;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class KeyedWeakReference extends WeakReference<Object> {

	private final String key;
	private final String description;
	private final long watchTimeMillis;

	public KeyedWeakReference(Object referent, String key, String description, long watchTimeMillis, ReferenceQueue<Object> referenceQueue) {
		super(referent, referenceQueue);
		this.key =key;
		this.description = description;
		this.watchTimeMillis = watchTimeMillis;
	}

	public String getKey() {
		return key;
	}

	public String getDescription() {
		return description;
	}

	public long getWatchTimeMillis() {
		return watchTimeMillis;
	}

	@Override
	public Object get() {
		throw new IllegalStateException(
			"Calling KeyedWeakReference.get() is a mistake as it revives the reference");
	}

	public Object getAndLeakObject() {
		 return super.get();
	}

	/**
	 * Returns true for every reference, so callers that filter on it keep every entry.
	 */
	public boolean isRetained() {
		return true;
	}
}
