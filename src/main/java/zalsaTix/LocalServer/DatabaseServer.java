package zalsaTix.LocalServer;

/**
 * The base of every database server; it declares nothing.
 */
public abstract class DatabaseServer {
}
