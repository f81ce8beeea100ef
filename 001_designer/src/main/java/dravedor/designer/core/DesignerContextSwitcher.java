package dravedor.designer.core;

public interface DesignerContextSwitcher {
}
