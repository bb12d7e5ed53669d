/*
 * Declares a callable that takes an argument count plus the arguments.
 */
package zalsaTix.LocalServer;

public interface IFunction {
	Object execute(int argCount, Object... args);
}
