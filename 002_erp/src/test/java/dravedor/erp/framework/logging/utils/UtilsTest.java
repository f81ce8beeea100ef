/*
 * Covers three utilities: operation display names, method signatures built by reflection, and the
 * per-thread trace id kept by ThreadLocalManager.
 */
package dravedor.erp.framework.logging.utils;

import static org.junit.Assert.*;

import dravedor.erp.framework.core.ThreadLocalManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UtilsTest {

    /**
     * These methods exist only to be reflected on; they mix a bounded type variable, wildcards of
     * each kind, and arrays of primitives and of generic types.
     */
    interface Signatures {
        <T extends Number> Map<String, List<T>> generic(List<? extends T> items, List<? super Integer> sink, List<?> any);

        String[][] arrays(int[] values, List<String>[] lists);
    }

    @Test
    public void operationNames() {
        assertEquals("保存记录", OperationUtils.getOperationName("doRecordSave"));
        // A name with no known mapping comes back unchanged.
        assertEquals("unknownOperation", OperationUtils.getOperationName("unknownOperation"));
    }

    @Test
    public void methodSigns() throws Exception {
        // The expected signatures use simple type names, keep generic arguments and wildcards, and
        // join parameters with commas but no space.
        assertEquals("Map<String, List<T>> generic(List<? extends T>,List<? super Integer>,List<?>)",
                ReflectionUtils.getMethodSign(Signatures.class.getMethod("generic", List.class, List.class, List.class)));
        assertEquals("String[][] arrays(int[],List<String>[])",
                ReflectionUtils.getMethodSign(Signatures.class.getMethod("arrays", int[].class, List[].class)));
    }

    @Test
    public void threadPropertiesStayInTheirThread() throws Exception {
        ThreadLocalManager.setTraceId("main");
        String[] seen = new String[2];
        Thread thread = new Thread(() -> {
            seen[0] = ThreadLocalManager.getTraceId();
            ThreadLocalManager.setTraceId("other");
            seen[1] = ThreadLocalManager.getTraceId();
        });
        thread.start();
        thread.join();
        // The new thread starts with no trace id, and its own value does not reach the main
        // thread; clear() then removes the main thread's value.
        assertNull(seen[0]);
        assertEquals("other", seen[1]);
        assertEquals("main", ThreadLocalManager.getTraceId());
        ThreadLocalManager.clear();
        assertNull(ThreadLocalManager.getTraceId());
    }
}
