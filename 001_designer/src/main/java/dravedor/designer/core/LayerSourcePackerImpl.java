package dravedor.designer.core;

public class LayerSourcePackerImpl implements LayerSourcePacker {
}
