/*
 * Checks that loadValuesFromList turns a doubled quote inside quotes into one quote and treats
 * repeated spaces as one separator.
 */
package com.pelladex.intview.commons;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class ASTextConverterTest {

	@Test
	void quotedValuesKeepADoubledQuote() {
		assertArrayEquals(new String[] { "IT'S", "B" }, new ASTextConverter().loadValuesFromList("'IT''S' 'B'"));
		assertArrayEquals(new String[] { "A", "B" }, new ASTextConverter().loadValuesFromList("A  B"));
	}
}
