/*
 * Saves a Report in sys and renames it, checking that the model XML moves and that the report's
 * folder follows the new name together with its files. It then saves one report in each of the
 * app, plg and ext edit contexts and compiles every generated Report_ class together. Finally it
 * deletes the sys report. Source descriptors for demo.sales, its pay plugin and its extension are
 * written first so those contexts can be switched to.
 */
package dravedor.designer.got;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dravedor.designer.core.DesignerContextSwitcher;
import dravedor.designer.core.DesignerServer;
import dravedor.erp.TestHome;
import dravedor.erp.framework.core.ObjectContainer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentHelper;
import org.junit.After;
import org.junit.Test;

public class ReportTest {
	/** edit layer, edited solution, edited plugin, id, name, unit dir under layers/, package */
	private static final String[][] SOLUTION_REPORTS = { { "app", "demo.sales", null, "demo.sales.73002", "demo.sales.Invoice", "app/demo.sales", "demo.sales.layers.app" },
			{ "plg", "demo.sales", "pay", "pay.73003", "pay.Invoice", "plg/pay", "pay.layers.plg" },
			{ "ext", "demo.sales", null, "demo.sales.73004", "demo.sales.Bill", "ext/demo.sales", "demo.sales.layers.ext" } };

	@After
	public void stop() {
		DesignerServer.stop();
	}

	@Test
	public void newRenameDeleteAndSolutionReports() throws Exception {
		File home = TestHome.create();
		File project = new File(home, "Project/Server/LayerProject");
		// Each descriptor sits in the unit directory that the matching SOLUTION_REPORTS row names.
		TestHome.write(new File(project, "layers/app/demo.sales/Application.xml"), "<Application name=\"demo.sales\" version=\"1.0\"/>");
		TestHome.write(new File(project, "layers/plg/pay/ApplicationPlugin.xml"), "<ApplicationPlugin id=\"1\" name=\"pay\" version=\"1.0\" solutionName=\"demo.sales\"/>");
		TestHome.write(new File(project, "layers/ext/demo.sales/ApplicationExtension.xml"), "<ApplicationExtension solutionName=\"demo.sales\" version=\"1.0\"/>");
		DesignerServer.start(home);
		DesignerContextSwitcher switcher = ObjectContainer.getInstance(DesignerContextSwitcher.class);
		switcher.switchEditLayer("sys", null, null);
		// A new sys report gets a folder named after it under the sys reports package, holding
		// Report_SalesReport.java.
		new Report(EntityOperation.New, DocumentHelper.parseText(xml("73001", "SalesReport", "sys"))).save();
		File reports = new File(project, "src/dravedor/erp/layers/sys/reports");
		assertTrue(new File(reports, "SalesReport/Report_SalesReport.java").isFile());
		// After the rename this file is expected as CostReport/CostReport.rpt.xml, so files
		// carrying the report's name are renamed along with the folder.
		TestHome.write(new File(reports, "SalesReport/SalesReport.rpt.xml"), "<rpt/>");

		new Report(EntityOperation.Update, DocumentHelper.parseText(xml("73001", "CostReport", "sys"))).save();
		File xml = new File(project, "layers/sys/model/got/reports/CostReport.xml");
		assertTrue(xml.isFile() && new File(reports, "CostReport/CostReport.rpt.xml").isFile());
		assertFalse(new File(reports, "SalesReport").exists() || new File(project, "layers/sys/model/got/reports/SalesReport.xml").exists());
		// The list alternates a fully qualified class name with that class's source text, which is
		// the form TestHome.compile receives here.
		List<String> sources = new ArrayList<String>(Collections.singletonList("dravedor.erp.layers.sys.reports.CostReport.Report_CostReport"));
		sources.add(read(new File(reports, "CostReport/Report_CostReport.java")));

		for (String[] report : SOLUTION_REPORTS) {
			switcher.switchEditLayer(report[0], report[1], report[2]);
			// Each row is saved under its own edit context. Its XML must land in the row's unit
			// directory under model/got/reports.
			new Report(EntityOperation.New, DocumentHelper.parseText(xml(report[3], report[4], report[0]))).save();
			assertTrue(new File(project, "layers/" + report[5] + "/model/got/reports/" + report[4] + ".xml").isFile());
			// For example, demo.sales.Bill gives simpleName Bill and the package
			// demo.sales.layers.ext.reports.Bill, with the class Report_Bill.
			String simpleName = report[4].substring(report[4].lastIndexOf('.') + 1), pkg = report[6] + ".reports." + simpleName;
			sources.add(pkg + ".Report_" + simpleName);
			sources.add(read(new File(project, "src/" + pkg.replace('.', '/') + "/Report_" + simpleName + ".java")));
		}
		// the renamed report's package and class were rewritten: all compile against the erp classes
		TestHome.compile(new File(home, "classes"), Collections.<File>emptyList(), sources.toArray(new String[sources.size()]));

		switcher.switchEditLayer("sys", null, null);
		// Deletion switches back to sys and needs only the id. The XML and the report folder must
		// both disappear, and GOTManager must no longer return 73001.
		new Report(EntityOperation.Delete, "73001").delete();
		assertFalse(xml.exists() || new File(reports, "CostReport").exists());
		assertNull(ObjectContainer.getInstance(GOTManager.class).getEntity("73001"));
	}

	/**
	 * %3$s makes createdLayer equal to modifiedLayer in every Report XML this test builds.
	 */
	private static String xml(String id, String name, String layer) {
		return String.format("<Report id=\"%s\" name=\"%s\" version=\"1\" createdLayer=\"%s\" modifiedLayer=\"%3$s\"/>", id, name, layer);
	}

	private static String read(File file) throws Exception {
		return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
	}
}
