// Stand-in for CommonPullToRefresh's PtrUIHandlerHook (not served here): a Runnable hook.
package com.chanven.lib.cptr;

/**
 * A task run by whoever holds it; the app posts one to a view to start the first refresh.
 */
public abstract class PtrUIHandlerHook implements Runnable {
}
