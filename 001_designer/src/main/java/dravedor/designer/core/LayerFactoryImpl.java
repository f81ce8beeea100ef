package dravedor.designer.core;

public class LayerFactoryImpl implements LayerFactory {
}
