package dravedor.designer.got.ref;

/**
 * 实体内部的引用（RefEntity按id保存）；尚无内部引用被记录
 */
public class RefInner {
}
