/*
 * Writes a class with three createQuery calls into a fresh home and imports it into the test
 * workspace. It then runs the HQL syntax check on that compilation unit twice. The class has a
 * valid query literal, a call taking a variable and one literal that fails to parse. Exactly one
 * marker must remain, and its character range must cover just the bad literal, quotes included.
 */
package dravedor.gdt.actions;

import static org.junit.Assert.assertEquals;

import dravedor.erp.TestHome;
import dravedor.erp.framework.core.FrameworkManager;
import dravedor.gdt.TestEclipse;
import dravedor.gdt.util.Dravedor;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;

public class HqlCheckActionTest {

	/**
	 * Kept with its quotes, so indexOf on the source gives the marker's expected CHAR_START, and
	 * that start plus the literal's length gives CHAR_END.
	 */
	private static final String BAD = "\"select from CustTable where\"";

	@Test
	public void marksEachCreateQueryWhoseHqlDoesNotParse() throws Exception {
		IProject project = TestEclipse.start().getProject("LayerProject");
		File home = TestHome.create();
		String source = "package dravedor.erp.layers.sys.classes;\n"
				+ "public class Orders {\n"
				+ "  Object find(org.hibernate.Session session, String hql) {\n"
				+ "    session.createQuery(\"from CustTable c where c.accountNum = :accountNum order by c.name\");\n"
				+ "    session.createQuery(hql);\n"
				+ "    return session.createQuery(" + BAD + ");\n"
				+ "  }\n"
				+ "}\n";
		TestHome.write(new File(home, "Project/Server/LayerProject/src/dravedor/erp/layers/sys/classes/Orders.java"), source);
		FrameworkManager.registerObjects();
		TestEclipse.run(new ImportProject());
		// The source was written straight to disk, so a refresh is needed before getFile and the
		// Java model can see it.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		IFile file = project.getFile("src/dravedor/erp/layers/sys/classes/Orders.java");
		ICompilationUnit unit = JavaCore.createCompilationUnitFrom(file);

		HqlCheckAction.compilationUnitSyntaxCheck(unit);
		// a second run replaces the first run's marker
		HqlCheckAction.compilationUnitSyntaxCheck(unit);
		// DEPTH_ZERO limits the search to markers on this file, and true includes subtypes of the
		// HQL marker type.
		IMarker[] markers = file.findMarkers(Dravedor.HQL_MARKER_ID, true, IResource.DEPTH_ZERO);
		assertEquals(1, markers.length);
		// The start is the offset of the opening quote in the source string, because the file
		// holds exactly that text.
		assertEquals(source.indexOf(BAD), markers[0].getAttribute(IMarker.CHAR_START, -1));
		assertEquals(source.indexOf(BAD) + BAD.length(), markers[0].getAttribute(IMarker.CHAR_END, -1));
		assertEquals("文件HQL语法检查错误", markers[0].getAttribute(IMarker.MESSAGE));
	}

}
