package dravedor.designer.got;

public enum EntityOperation {
	Delete
}
