package app.lifecycle.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * 	A generic key/value map.
 */
public abstract class CreationExtras {
	/**
	 * LinkedHashMap keeps insertion order, so a copy made with putAll keeps the order in which
	 * keys were set.
	 */
	private final Map map = new LinkedHashMap();
	
	public final Map getMap() {
		return this.map;
	}
	
	/**
	 * 	Returns the value for the given key, or null if the key
	 * 	does not exist in this map.
	 *
	 * 	@param key	the key whose value is to be retrieved.
	 * 	@return	the value to which the specified key is mapped,
	 * 	or null if the key does not exist in this map.
	 */
	public abstract Object get(Key key);
	
	/**
	 * 	An object instance to be used as a key in a key-value pairing.
	 */
	public interface Key {
	
	}
	
	/**
	 * 	Empty instance that holds no values.
	 */
	public static final class Empty extends CreationExtras {
		/**
		 * Shared single instance; the private constructor prevents others, and get finds no value
		 * for any key.
		 */
		public final static Empty INSTANCE = new Empty();
		
		private Empty() {
		}
		
		@Override
		public Object get(Key key) {
			Intrinsics.checkNotNullParameter(key, "key");
			return null;
		}
	}
}
