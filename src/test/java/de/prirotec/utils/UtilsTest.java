/*
 * Tests checkStringRegex, whose second argument allows empty input and whose third is the maximum
 * length. Also tests reading a named list's selection through a neighbouring panel.
 */
package de.prirotec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JList;
import javax.swing.JPanel;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void emptyInputPassesOnlyWhereAllowed() {
		assertTrue(Utils.checkStringRegex("", true, 50));
		assertFalse(Utils.checkStringRegex("", false, 50));
	}

	@Test
	public void everyForbiddenCharacterIsRefused() {
		for (String lChar : new String[] { "/", "?", "*", ":", ";", "{", "}", "\"", "'", "\\" }) {
			assertFalse(lChar, Utils.checkStringRegex("5" + lChar + "a", false, 50));
		}
		// Umlauts, digits, spaces, brackets, comma, dot and hyphen all pass.
		assertTrue(Utils.checkStringRegex("Klasse 5a - Frau Müller (Mathe), 2011.", false, 50));
	}

	@Test
	public void listWithoutSelectionGivesAnEmptyValue() {
		JList<String> lList = new JList<String>(new String[] { "5a", "5b" });
		lList.setName("li_class_list");
		JPanel lButtons = new JPanel();
		JPanel lContent = new JPanel();
		lContent.add(lList);
		lContent.add(lButtons);
		// The list is found through the panel's parent, and with nothing selected the value is
		// empty.
		assertEquals("", Utils.getCompContent("li_class_list", lButtons));
		lList.setSelectedIndex(1);
		assertEquals("5b", Utils.getCompContent("li_class_list", lButtons));
	}

	@Test
	public void lengthLimitIsInclusive() {
		String lFifty = "a".repeat(50);
		assertTrue(Utils.checkStringRegex(lFifty, false, 50));
		assertFalse(Utils.checkStringRegex(lFifty + "a", false, 50));
		// Allowing empty input does not lift the length limit.
		assertFalse(Utils.checkStringRegex("a".repeat(301), true, 300));
	}
}
