/*
 * Checks that Utils.printObj prints 2500 characters as lines of 1000, 1000 and 500 by capturing
 * System.out.
 */
package com.calritix.sdk;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void printObjPrintsLongTextInChunksOfAThousand() {
		String a = "a".repeat(1000), b = "b".repeat(1000), c = "c".repeat(500);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			Utils.printObj(a + b + c);
		} finally {
			// Restored in finally so that a failure cannot leave output captured.
			System.setOut(console);
		}
		assertEquals(a + "\n" + b + "\n" + c + "\n", out.toString().replace("\r", ""));
	}
}
