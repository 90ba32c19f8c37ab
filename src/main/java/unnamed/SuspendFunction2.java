package unnamed;

import kotlin.jvm.functions.Function2;

/** A two-argument suspend block as Java code names it. */
public interface SuspendFunction2 extends Function2<Object, Object, Object> {
}
