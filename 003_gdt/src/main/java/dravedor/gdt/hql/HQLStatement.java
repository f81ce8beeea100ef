package dravedor.gdt.hql;

import dravedor.gdt.util.ASTHelper;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.hibernate.hql.internal.ast.HqlParser;

import antlr.RecognitionException;
import antlr.TokenStreamException;

/**
 * One HQL string literal of a compilation unit, checked by Hibernate's HQL parser alone: no
 * mapping or SessionFactory is involved, so only the syntax is checked.
 */
public class HQLStatement {

	private ICompilationUnit unit;
	private ASTNode node;

	public HQLStatement(ICompilationUnit unit, ASTNode node) {
		this.unit = unit;
		this.node = node;
	}

	/**
	 * Throws a QuerySyntaxException when the parser reported an error.
	 */
	public void syntaxCheck() throws RecognitionException, TokenStreamException {
		HqlParser parser = HqlParser.getInstance(ASTHelper.getHql(node));
		parser.statement();
		parser.getParseErrorHandler().throwQueryException();
	}

}
