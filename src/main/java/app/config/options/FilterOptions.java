package app.config.options;

/**
 * Options holding a mask and a flag.
 */
public class FilterOptions {
	public String name;
	/**
	 * 0b00111111 is 63, the low six bits set.
	 */
	public int mask = 0b00111111; // Default mask
	public boolean enabled = false;
	
	public FilterOptions(String name) {
		this.name = name;
	}
}
