/*
 * Holds static helpers; its one method takes no arguments and returns nothing.
 */
package a.mjtest;

public class StaticMethods {

	public static void checkResolution() {
	}

}
