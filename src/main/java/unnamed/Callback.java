/*
 * Declares callbacks for progress, given as now out of total, and completion.
 */
package unnamed;

public interface Callback {
	public void onComplete();
	public void onProgress( int now, int total );
}
