package dravedor.designer.core;

public interface LayerFactory {
}
