/*
 * Holds a name, a timestamp taken from the constructor's offset argument, and five scores that
 * each start at 50.
 */
package app.config.options;

/**
 * Options for score operations
 */
public class ScoreOptions {
	public String name;
	public long timestamp;
	public int scoreA;
	public int scoreB;
	public int scoreC;
	public int scoreD;
	public int scoreE;
	
	public ScoreOptions(String name, long offset) {
		this.name = name;
		this.timestamp = offset;
		this.scoreA = 50;
		this.scoreB = 50;
		this.scoreC = 50;
		this.scoreD = 50;
		this.scoreE = 50;
    }
}
