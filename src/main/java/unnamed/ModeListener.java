package unnamed;

/**
 * Picture-taken callback. The constants are the mode values 0, 1 and 2.
 */
public interface ModeListener {
	int MODE_0 = 0;
	int MODE_1 = 1;
	int MODE_2 = 2;

	void onPictureTaken(int action, boolean taken);
}
