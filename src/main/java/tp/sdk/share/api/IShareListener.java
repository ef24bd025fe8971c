/*
 * Empty interface with no methods to implement.
 */
package tp.sdk.share.api;

public interface IShareListener {
}
