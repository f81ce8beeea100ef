package dravedor.gdt.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.StringLiteral;

/**
 * Finds HQL in source: a createQuery call whose first argument is a string literal.
 */
public final class ASTHelper {

	/**
	 * Returns every createQuery method invocation of the unit, in source order.
	 */
	public static List<ASTNode> findCheckHqlNode(ICompilationUnit unit) {
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		parser.setSource(unit);
		final List<ASTNode> nodes = new ArrayList<ASTNode>();
		parser.createAST(null).accept(new ASTVisitor() {
			@Override
			public boolean visit(MethodInvocation node) {
				if ("createQuery".equals(node.getName().getIdentifier())) {
					nodes.add(node);
				}
				return true;
			}
		});
		return nodes;
	}

	/**
	 * Returns the invocation's first argument when it is a string literal, else null.
	 */
	public static ASTNode findHqlNode(ASTNode node) {
		List<?> arguments = ((MethodInvocation) node).arguments();
		if (!arguments.isEmpty() && arguments.get(0) instanceof StringLiteral) {
			return (ASTNode) arguments.get(0);
		}
		return null;
	}

	public static String getHql(ASTNode node) {
		return ((StringLiteral) node).getLiteralValue();
	}

}
