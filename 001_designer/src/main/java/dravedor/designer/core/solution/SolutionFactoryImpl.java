package dravedor.designer.core.solution;

public class SolutionFactoryImpl implements SolutionFactory {
}
