/*
 * Stores a school name and checks that the export and report file names are built from the school
 * name, the grade and the class name.
 */
package de.prirotec.model.eo;

import static org.junit.Assert.assertEquals;

import de.prirotec.TestSupport;
import de.prirotec.controller.StartController;
import de.prirotec.utils.Utils;

import org.junit.BeforeClass;
import org.junit.Test;

public class ToolInfoMapperTest {

	@BeforeClass
	public static void setUpDatabase() throws Exception {
		TestSupport.setUpDatabase();
	}

	@Test
	public void schoolNameIsStoredAndNamesTheFiles() throws Exception {
		ToolInfoMapper lMap = new ToolInfoMapper();
		// StartController.TOOL_GRADE is filled from the tool info before any name is built.
		StartController.TOOL_GRADE = lMap.getToolInfo().getGrade();
		ClassEO lClass = new ClassEO();
		lClass.setName("5a");

		lMap.saveSchoolName("Schule am Park");

		assertEquals("Schule am Park", lMap.getToolInfo().getSchoolName());
		assertEquals("Schule am Park-Stufe5-5a", Utils.generateClassExportName(lClass));
		assertEquals("Schule am Park-Stufe5-5a.pdf", Utils.generateReportExportName(lClass, true));
		// With no class and false, only the prefix is left, with no class name and no .pdf.
		assertEquals("Schule am Park-Stufe5-", Utils.generateReportExportName(null, false));
	}
}
