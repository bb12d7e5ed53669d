/*
 * Builds a version string from the Engine class name, Version(), the number 600, cVer and the JVM
 * data model property followed by "bit".
 */
package zalsaTix;

import zalsaTix.bytecodes.Engine;

public final class zalsaTixVersion {
    private static final int cVer = 61;

    public static final String CompiledVersion() {
     return Engine.class.getSimpleName()+ "  -" + Version() + "  -" + 600 + "  -"
     +cVer+ "  "
     +System.getProperty("sun.arch.data.model") + "bit";
        
    }

    public static int Version() {
        return 1;
    }
}
