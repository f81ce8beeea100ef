package dravedor.designer.core;

public interface LayerSourcePacker {
}
